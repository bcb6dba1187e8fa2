/*
 * Feeds a RecyclerView from a list of ClassTaskItem entries, turning each entry into one of three
 * holder kinds: a task row, a group-header row or a labelled group row. getItemViewType picks an
 * ItemType ordinal from the item's own type and, for task or PPT items, from the attached task's
 * status. onCreateViewHolder maps that ordinal to a layout and holder. onBindViewHolder then
 * dispatches on the holder class and, for task rows, on the item type again. Taps on fold toggles
 * and code icons go to the listener set through setListener, which may stay null. The list passed
 * in is kept by reference, so lookups by position reflect later changes the caller makes to it.
 */
package com.elnoren.mobile.course.grouptask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

import java.util.List;

public class GroupTaskAdapter extends RecyclerView.Adapter {

    /**
     * The ordinals of these constants are the view-type ints that RecyclerView sees.
     * getItemViewType and onCreateViewHolder both compare by ordinal, so reordering the constants
     * keeps the two consistent. PPT items are reported as ITEM_TYPE_TASK or
     * ITEM_TYPE_TASK_UN_START rather than ITEM_TYPE_PPT.
     */
    public enum ItemType {
        ITEM_TYPE_GROUP,
        ITEM_TYPE_TASK,
        ITEM_TYPE_PPT,
        ITEM_TYPE_TASK_UN_START,
        ITEM_TYPE_TASK_GROUP
    }

    public Context context;
    public List<ClassTaskItem> items;
    public SparseArray holderCache = new SparseArray();
    /**
     * Null until setListener is called; every click handler in this adapter checks for null before
     * forwarding.
     */
    public OnTaskActionListener listener;

    public GroupTaskAdapter(Context context, List<ClassTaskItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a task item whose ClassTask has status 0 becomes ITEM_TYPE_TASK_UN_START, and a
        // PPT item with no ClassTask skips the status check and becomes ITEM_TYPE_TASK. Any item
        // type other than group, task or PPT maps to ITEM_TYPE_TASK_GROUP, which later yields a
        // LabelGroupHolder.
        ClassTaskItem classTaskItem = items.get(position);
        if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
            return ItemType.ITEM_TYPE_GROUP.ordinal();
        } else if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK ||
                classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            if (classTaskItem.getClassTask() != null && classTaskItem.getClassTask().getStatus() == 0) {
                return ItemType.ITEM_TYPE_TASK_UN_START.ordinal();
            }
            return ItemType.ITEM_TYPE_TASK.ordinal();
        }
        return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Unstarted tasks, started tasks and PPT items all share TaskViewHolder, so the
        // PPT-or-task choice is made here from the item type rather than from the view type.
        ClassTaskItem classTaskItem = items.get(position);
        if (viewHolder instanceof TaskViewHolder) {
            if (classTaskItem.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
                bindPpt((TaskViewHolder) viewHolder, classTaskItem.getClassPPT());
            } else {
                bindTask((TaskViewHolder) viewHolder, classTaskItem.getClassTask());
            }
        } else if (viewHolder instanceof GroupHeaderHolder) {
            bindGroupHeader((GroupHeaderHolder) viewHolder, classTaskItem.getTaskGroup());
        } else if (viewHolder instanceof LabelGroupHolder) {
            bindGroupLabel((LabelGroupHolder) viewHolder, classTaskItem, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the XML root are not applied by
        // the inflater.
        if (viewType == ItemType.ITEM_TYPE_TASK.ordinal() || viewType == ItemType.ITEM_TYPE_TASK_UN_START.ordinal()
                || viewType == ItemType.ITEM_TYPE_PPT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.class_task_item, null);
            return new TaskViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_task_group, null);
            return new GroupHeaderHolder(view);
        } 
        
        // Reached for every remaining view type, which in practice is ITEM_TYPE_TASK_GROUP.
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_label_group, null);
        return new LabelGroupHolder(view);
    }

    public class PlainViewHolder extends RecyclerView.ViewHolder {
        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Hides both the inner content and the row view itself, so group-header items show nothing in
     * the list.
     */
    private void bindGroupHeader(GroupHeaderHolder viewHolder, TaskGroup group) {
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.itemView.setVisibility(View.GONE);
    }
    
    /**
     * Holders are recycled, so each branch sets visibility explicitly; otherwise a holder hidden
     * for the fixed group-name literal would stay hidden when it is reused for a named group.
     */
    private void bindGroupLabel(LabelGroupHolder viewHolder, final ClassTaskItem item, final int position) {
        if(StringUtils2.isEqual(item.getTaskGroup().getName(), "未分组")){
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.itemView.setVisibility(View.GONE);
        }else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.foldText.setVisibility(View.VISIBLE);

            // A folded item shows the mission_group_open drawable and an unfolded one shows
            // mission_group_close, drawn to the left of the fold text.
            if (item.isFold()) {
                viewHolder.foldText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
            } else {
                viewHolder.foldText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
            }

            // A fresh listener replaces the previous one on every bind, so a recycled view reports
            // the item and the position from its latest bind.
            viewHolder.foldText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupFoldClick(item, position);
                    }
                }
            });
            viewHolder.groupText.setText(item.getTaskGroup().getName());
        }
    }

    /**
     * For PPT rows the title falls back to the type title in brackets when empty, and the content
     * area appears only when tjTitle is non-blank. Time, both code icons, status and the video
     * overlay are hidden because a recycled task row may have shown them.
     */
    private void bindPpt(TaskViewHolder viewHolder, ClassPPT task) {
        final ClassPPT classPPT = task;
        String title = task.getTitle();
        if (StringUtils2.isEmpty(title)) {
            title = "[" + task.getTypeTitle() + "]";
        }
        viewHolder.titleText.setText(title);

        if(StringUtils2.isBlank(task.getTjTitle())){
            viewHolder.contentLayout.setVisibility(View.GONE);
        }else{
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
        }
        // The text is set even when the content layout is hidden, so no stale text from an earlier
        // row remains.
        viewHolder.contentText.setText(task.getTjTitle());
        viewHolder.timeText.setVisibility(View.GONE);
        viewHolder.code1Icon.setVisibility(View.GONE);
        viewHolder.code2Icon.setVisibility(View.GONE);
        viewHolder.statusText.setVisibility(View.GONE);
        viewHolder.videoPlayIcon.setVisibility(View.GONE);
        bindPptIcon(viewHolder, classPPT);
    }

    /**
     * Type 1 gets the pptactive drawable; any other type keeps the default normal icon.
     */
    private void bindPptIcon(TaskViewHolder viewHolder, ClassPPT task) {
        int drawableId = R.drawable.course_task_default_normal;
        int activeType = task.getType();
        if (activeType == 1) {
            drawableId = R.drawable.course_task_pptactive_normal;
        }
        viewHolder.taskIcon.setImageResource(drawableId);
    }

    /**
     * The title rule is the reverse of bindPpt: typeTitle is preferred, falling back to the title
     * in brackets. Status 0 hides the content area. Status 1 shows content only for a non-blank
     * tjTitle and clears and hides the time. Any other status applies the same content rule and
     * shows the start/end text.
     */
    private void bindTask(TaskViewHolder viewHolder, ClassTask task) {
        String title = task.getTypeTitle();
        if (StringUtils2.isEmpty(title)) {
            title = "[" + task.getTitle() + "]";
        }
        viewHolder.titleText.setText(title);
        if (task.getStatus() == 0) {
            viewHolder.contentLayout.setVisibility(View.GONE);
        } else if (task.getStatus() == 1) {
            if(StringUtils2.isBlank(task.getTjTitle())){
                viewHolder.contentLayout.setVisibility(View.GONE);
            }else{
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(task.getTjTitle());
            }
            viewHolder.timeText.setText("");
            viewHolder.timeText.setVisibility(View.GONE);
        } else {
            if(StringUtils2.isBlank(task.getTjTitle())){
                viewHolder.contentLayout.setVisibility(View.GONE);
            }else{
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(task.getTjTitle());
            }
            viewHolder.timeText.setText(task.getStartends());
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }
        // The action icons and status views are set before the task icon, and neither depends on
        // the icon logic below.
        bindTaskActions(viewHolder, task);
        bindTaskStatusViews(viewHolder, task);
        // The fallback icon comes from status and activeType together, so the same activeType can
        // yield a different drawable as the status changes.
        int missionIconId = CourseMissionItem.getMissionIcon(task.getStatus(),task.getActiveType());
        // For activeType 44 with a logo, the logo is loaded with ic_default_image as the
        // placeholder, and the video overlay is shown only when resourceType is 1004. Without a
        // logo, the mission icon is used.
        if(task.getActiveType() == 44){
            if(StringUtils2.isEmpty(task.getLogo())){
                viewHolder.taskIcon.setImageResource(missionIconId);
            }else {
                ImageLoader2.load(context, task.getLogo(),viewHolder.taskIcon,
                        R.drawable.ic_default_image);
                if(task.getResourceType() == 1004){
                    viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.videoPlayIcon.setVisibility(View.GONE);
                }
            }
        }else{
            viewHolder.videoPlayIcon.setVisibility(View.GONE);
            // Only the two default icons, gray and normal, give way to the task's logo, with the
            // default icon passed as the placeholder. Any other mission icon is shown as is and
            // the logo is ignored.
            if (missionIconId == R.drawable.course_task_default_gray) {
                if(StringUtils2.isEmpty(task.getLogo())){
                    viewHolder.taskIcon.setImageResource(missionIconId);
                }else {
                    ImageLoader2.load(context, task.getLogo(), viewHolder.taskIcon, missionIconId);
                }
            } else if (missionIconId == R.drawable.course_task_default_normal) {
                if (StringUtils2.isEmpty(task.getLogo())) {
                    viewHolder.taskIcon.setImageResource(missionIconId);
                } else {
                    ImageLoader2.load(context, task.getLogo(), viewHolder.taskIcon, missionIconId);
                }
            } else {
                viewHolder.taskIcon.setImageResource(missionIconId);
            }
        }
    }

    /**
     * Both code icons are reset to GONE first, and at most one is then shown, and only when
     * activityTranMode is 2. Status 2 picks code1; any other status picks code2. Example: status 1
     * with mode 2 shows code2 while code1 stays hidden.
     */
    private void bindTaskActions(TaskViewHolder viewHolder, final ClassTask task) {
        viewHolder.code2Icon.setVisibility(View.GONE);
        viewHolder.code1Icon.setVisibility(View.GONE);
        if (task.getStatus() == 2) {
            if (task.getActivityTranMode() == 2) {
                viewHolder.code1Icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.code1Icon.setVisibility(View.GONE);
            }
        } else {
            if (task.getActivityTranMode() == 2) {
                viewHolder.code2Icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.code2Icon.setVisibility(View.GONE);
            }
        }

        // Each code icon forwards the task captured at this bind to onCodeClick.
        // setOnClickListener replaces the earlier handler, so a recycled row never acts on a
        // previous task.
        viewHolder.code2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCodeClick(task);
                }
            }
        });

        viewHolder.code2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCodeClick(task);
                }
            }
        });

        viewHolder.code1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCodeClick(task);
                }
            }
        });
    }

    /**
     * Status 0 shows the task_status_un_start text, while statuses 1 and 2 hide statusText. For
     * statuses 0, 1 and 2 the red-point view ends up hidden.
     */
    private void bindTaskStatusViews(TaskViewHolder viewHolder, ClassTask task) {
        if (task.getStatus() == 2) {
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.redPointText.setVisibility(View.GONE);
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
            if (task.getStatus() == 0) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText(R.string.task_status_un_start);
                viewHolder.redPointText.setVisibility(View.GONE);
            } else if (task.getStatus() == 1) {
                viewHolder.statusText.setVisibility(View.GONE);
                if (task.getActiveType() != 44) {
                    viewHolder.redPointText.setVisibility(View.GONE);
                } else {
                    viewHolder.redPointText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the adapter is attached; only getItem guards
        // against null.
        return items.size();
    }

    /**
     * This adapter itself calls onGroupFoldClick and onCodeClick, each only when a listener is
     * set.
     */
    public interface OnTaskActionListener {
        void onTaskClick(ClassTask classTask);
        void onGroupFoldClick(ClassTaskItem classTaskItem, int position);
        void onAllFoldChanged(boolean fold);
        void onCodeClick(ClassTask classTask);
    }

    public void setListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * Being static, it holds no reference to the adapter. The findViewById lookups run once per
     * holder, so binds reuse the stored views.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public RoundedImageView videoPlayIcon;
        public RoundedImageView taskIcon;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;

        public View contentLayout;
        public ImageView code1Icon;
        public ImageView code2Icon;
        public TextView redPointText;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskIcon = (RoundedImageView) itemView.findViewById(R.id.iv_task);
            videoPlayIcon = (RoundedImageView) itemView.findViewById(R.id.iv_video_play);
            titleText = (TextView) itemView.findViewById(R.id.tv_task_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_task_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_task_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            contentLayout = itemView.findViewById(R.id.rl_content);

            code1Icon = (ImageView) itemView.findViewById(R.id.iv_code1);
            code2Icon = (ImageView) itemView.findViewById(R.id.iv_code2);
            redPointText = (TextView) itemView.findViewById(R.id.tv_red_point);
        }
    }

    /**
     * Shares its view ids with LabelGroupHolder but is built from the item_task_group layout.
     */
    public class GroupHeaderHolder extends RecyclerView.ViewHolder {
        public TextView groupText;
        public TextView foldText;
        public View contentView;

        public GroupHeaderHolder(View view) {
            super(view);
            groupText = (TextView) itemView.findViewById(R.id.tv_group);
            foldText = (TextView) itemView.findViewById(R.id.tv_fold);
            contentView = (View) itemView.findViewById(R.id.rl_content);
        }
    }
    
    /**
     * Built from item_task_label_group; bindGroupLabel relies on all three views being present
     * there.
     */
    public class LabelGroupHolder extends RecyclerView.ViewHolder {
        public TextView groupText;
        public TextView foldText;
        public View contentView;
        
        public LabelGroupHolder(View view) {
            super(view);
            groupText = (TextView) itemView.findViewById(R.id.tv_group);
            foldText = (TextView) itemView.findViewById(R.id.tv_fold);
            contentView = (View) itemView.findViewById(R.id.rl_content);
        }
    }





    /**
     * Returns null when the list is null; an out-of-range position makes List.get throw
     * IndexOutOfBoundsException.
     */
    public ClassTaskItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }


}
