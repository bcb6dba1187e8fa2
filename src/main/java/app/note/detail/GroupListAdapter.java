/*
 * Lists groups and group folders in one ListView by merging both into a single entry list, sorted
 * when the adapter is built. Every row inflates the same layout, and the binders show either its
 * folder section or its member-group section and hide the others. moveItem reorders rows by
 * swapping the contents of neighbouring entries and reports each swap to a move listener. Callers
 * read the resulting order through getItems.
 */
package app.note.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * Combined rows in display order; each entry holds either a folder or a group, and getItem
     * returns whichever one is set.
     */
    private ArrayList<GroupEntry> items = new ArrayList<GroupEntry>();
    private List<GroupFolder> folders;
    private List<Group> groups;
    private Context context;

    private List<Group> recommendGroups;
    
    private boolean expandedMode = false;

    private OnItemMoveListener moveListener;
    final int viewTypeFolder = 0;
    final int viewTypeGroup = 1;

    /**
     * With empty folder and recommend lists, every row is a group entry; expandedMode is set after
     * the delegated constructor has set it to false.
     */
    public GroupListAdapter(ArrayList<Group> groups, Context context) {
        this(new ArrayList<GroupFolder>(), groups, new ArrayList<Group>(), context);
        expandedMode = true;
    }

    /**
     * 构造函数
     *
     * @param folders 组织的分组列表
     * @param groups  组织的未分组列表
     */
    public GroupListAdapter(List<GroupFolder> folders, List<Group> groups,
                            List<Group> recommendGroups, Context context) {
        this.folders = folders;
        this.groups = groups;
        this.recommendGroups = recommendGroups;
        this.context = context;
        expandedMode = false;
        rebuildItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        GroupEntry entry = items.get(position);
        // An entry without a group is treated as a folder entry.
        return entry.getGroup() == null ? entry.getFolder() : entry.getGroup();
    }

    /**
     * 获取最大的分组排序号
     *
     * @return 组织和独立立项中的最大排序号
     */
    private int findMaxSort() {
        int maxSort = 0;
        for (int i = 0; i < folders.size(); i++) {
            GroupFolder entry = folders.get(i);
            if (entry.getSort() > maxSort)
                maxSort = entry.getSort();

        }
        for (int i = 0; i < groups.size(); i++) {
            Group entry = groups.get(i);
            if (entry.getSort() > maxSort)
                maxSort = entry.getSort();

        }
        return maxSort;
    }

    /**
     * 重建列表<br>
     * 清空现有列表，然后根据分组列表和未分组列表重建统一的列表，<br>
     * 重建后对新列表进行排序
     */
    private void rebuildItems() {
        // Clearing first keeps repeated rebuilds from duplicating rows; folders are added before
        // groups, and the sort then orders them with GroupEntry's natural ordering.
        items.clear();
        for (GroupFolder folder : folders) {
            items.add(new GroupEntry(folder.getSort(), null, folder));
        }
        for (Group group : groups) {
            items.add(new GroupEntry(group.getSort(), group, null));
        }
        Collections.sort(items);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the folder count report the folder type and the rest report the group
        // type; with 2 folders, positions 0 and 1 report the folder type.
        return (position < folders.size()) ? viewTypeFolder : viewTypeGroup;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View convertView = view;
        GroupViewHolder holder;
        GroupEntry entry = items.get(position);
        // Rows are inflated without a parent and keep their holder in the view tag, so a recycled
        // row skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_group_in_note, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        int viewType = getItemViewType(position);

        //隐藏时间
        holder.timeText.setVisibility(View.GONE);
        //隐藏添加按钮
        holder.addButton.setVisibility(View.GONE);
        // The entry decides which section is bound, not the view type; each holder carries all the
        // sections and the binder hides the ones it does not use.
        if (entry.getGroup() == null) {
            // 视图是分组
            bindFolderView(position, convertView, holder);
        } else {
            // 视图是立项
            bindGroupView(position, convertView, holder);
        }
        return convertView;
    }

    /**
     * Shows only the member-group section, hiding the folder, recommend and category parts a
     * recycled row may still show.
     */
    private void bindGroupView(final int position, View convertView,
                               GroupViewHolder holder) {
        Group group = items.get(position).getGroup();
        holder.folderLayout.setVisibility(View.GONE);
        holder.categoryText.setVisibility(View.GONE);
        holder.recommendLayout.setVisibility(View.GONE);
        holder.categoryText.setText("");
        holder.myGroupLayout.setVisibility(View.VISIBLE);
        if (group != null) {
            // The subtitle is built from the member count; a count of 3 gives 共享给3人.
            holder.contentText.setText("共享给" + group.getMem_count() + "人");
            holder.nameText.setText(group.getName());
            // A fixed resource is set first; setImage then gets the logo thumbnail, or the group's
            // photo list when the group has no logo.
            holder.avatarView.setImageResource(R.drawable.ic_folder_share_to);
            if (group.getLogo_img() == null) {
                holder.avatarView.setImage(group.getPhotoList());
            } else {
                holder.avatarView.setImage(group.getLogo_img().getLitimg());
            }
        }
    }

    /**
     * Shows only the folder section with the folder's name; the count button and badge stay hidden
     * for every folder row.
     */
    private void bindFolderView(int position, View convertView,
                                GroupViewHolder holder) {
        holder.myGroupLayout.setVisibility(View.GONE);
        holder.recommendLayout.setVisibility(View.GONE);
        holder.categoryText.setVisibility(View.GONE);
        holder.folderLayout.setVisibility(View.VISIBLE);
        GroupEntry entry = items.get(position);
        holder.folderNameText.setText(entry.getFolder().getName());
        holder.countButton.setVisibility(View.GONE);
        holder.badgeView.setVisibility(View.GONE);
    }

    /**
     * Holds every sub-view of the shared row layout, looked up once per inflated row; the
     * member-group, recommend and folder sections all live in one layout, and the binders switch
     * their visibility.
     */
    public static class GroupViewHolder {
        LinearLayout containerLayout;
        FrameLayout contentFrame;
        RelativeLayout myGroupLayout;
        RelativeLayout recommendLayout;
        RelativeLayout folderLayout;

        TextView categoryText;

        GroupAvatar avatarView;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        BadgeView badgeView;

        TextView folderNameText;
        Button countButton;
        ImageView folderLogoView;
        TextView deleteText;
        TextView moveText;
        TextView stickText;
        TextView tagText;

        GroupHead recommendAvatar;
        TextView groupNameText;
        TextView overviewText;
        Button joinButton;
        ImageView addButton;

        public GroupViewHolder(final View view) {
            containerLayout = (LinearLayout) view.findViewById(R.id.itemContainer);

            myGroupLayout = (RelativeLayout) view.findViewById(R.id.rlMyGroup);
            recommendLayout = (RelativeLayout) view.findViewById(R.id.rlRecommend);
            folderLayout = (RelativeLayout) view.findViewById(R.id.rlFolder);

            categoryText = (TextView) view.findViewById(R.id.tvCategory);

            // Some ids come from the com.fanzhou resource class instead of the app's own.
            avatarView = (GroupAvatar) view.findViewById(com.fanzhou.R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tvName);
            contentText = (TextView) view.findViewById(com.fanzhou.R.id.tvContent);
            folderNameText = (TextView) view.findViewById(R.id.tvFolderName);
            countButton = (Button) view.findViewById(R.id.btnCount);
            timeText = (TextView) view.findViewById(com.fanzhou.R.id.tvTime);

            folderLogoView = (ImageView) view.findViewById(R.id.ivFolderLogo);

            // 创建badgeview并绑定
            badgeView = new BadgeView(view.getContext());
            // The badge is attached to the folder logo view when the holder is built, so each row
            // gets its own badge.
            badgeView.setTargetView(folderLogoView);

            deleteText = (TextView) view.findViewById(R.id.tvDelete);
            moveText = (TextView) view.findViewById(com.fanzhou.R.id.tvMove);
            stickText = (TextView) view.findViewById(R.id.tvStick);
            tagText = (TextView) view.findViewById(com.fanzhou.R.id.tvTag);

            recommendAvatar = (GroupHead) view.findViewById(R.id.viewRecommendAvatar);
            groupNameText = (TextView) view.findViewById(R.id.tvGroupName);
            overviewText = (TextView) view.findViewById(R.id.tvOverview);
            joinButton = (Button) view.findViewById(R.id.btnJoinGroup);
            addButton = (ImageView) view.findViewById(R.id.ibtnAdd);
            // The red circle markers are hidden once when the row is created, and no binder shows
            // them again.
            view.findViewById(R.id.red_circle).setVisibility(View.GONE);
            view.findViewById(R.id.red_circle_head).setVisibility(View.GONE);
        }
    }


    public interface OnGroupSelectedListener {
        void onGroupSelected(Group group);
    }


    /**
     * Moves an entry by swapping it with its neighbour one step at a time, so every entry in
     * between shifts by one; moving 4 to 1 swaps (4,3), (3,2) and then (2,1).
     */
    public void moveItem(int start, int to) {
        if (start > to) {
            for (int i = start; i > to; i--)
                swapItems(i, i - 1);
        } else {
            for (int i = start; i < to; i++)
                swapItems(i, i + 1);
        }
        // The list is refreshed once, after all the swaps.
        notifyDataSetChanged();
    }


    private void swapItems(int left, int right) {
        // The listener is called on every swap without a null check, so one must be set before
        // moveItem runs.
        moveListener.onItemMove(left, right);
        GroupEntry leftEntry = items.get(left);
        GroupEntry rightEntry = items.get(right);
        // The contents are exchanged between the two entry objects rather than swapping the
        // objects themselves, so each entry's sort number stays with its position.
        if (leftEntry.getFolder() == null) {
            if (rightEntry.getFolder() == null) {
                Group leftData = leftEntry.getGroup();
                leftEntry.setGroup(rightEntry.getGroup());
                rightEntry.setGroup(leftData);
            } else {
                // When the two kinds differ, the group and the folder trade entries and the
                // emptied fields are nulled, so each entry still holds exactly one of them.
                rightEntry.setGroup(leftEntry.getGroup());
                leftEntry.setFolder(rightEntry.getFolder());

                leftEntry.setGroup(null);
                rightEntry.setFolder(null);

            }
        } else {
            if (rightEntry.getFolder() == null) {
                leftEntry.setGroup(rightEntry.getGroup());
                rightEntry.setFolder(leftEntry.getFolder());
                leftEntry.setFolder(null);
                rightEntry.setGroup(null);
            } else {
                GroupFolder leftData = leftEntry.getFolder();
                leftEntry.setFolder(rightEntry.getFolder());
                rightEntry.setFolder(leftData);
            }
        }
    }

    public interface OnItemMoveListener {
        void onItemMove(int a, int b);
    }

    /**
     * Returns the backing list itself, so the caller sees the current order after moves, and any
     * changes it makes affect what the adapter shows.
     */
    public ArrayList<GroupEntry> getItems() {
        return items;
    }

    public void setOnItemMoveListener(OnItemMoveListener mOnItemMoveListener) {
        this.moveListener = mOnItemMoveListener;
    }


}
