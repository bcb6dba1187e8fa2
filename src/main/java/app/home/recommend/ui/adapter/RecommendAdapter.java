/*
 * Takes count, view type and items from the shared RecommendListModel, so the model alone decides
 * the rows, and every model change needs a notify call. onCreateViewHolder builds three shapes: an
 * inflated card for VIEW_TYPE_RECOMMEND, an empty vertical LinearLayout for the group and banner
 * slots, and the divider layout for everything else. onBindViewHolder dispatches on the item's
 * class, and slots get rows built at bind time.
 */
package app.home.recommend.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;

import java.util.List;

import app.home.recommend.ui.RecommendListModel;
import study.home.recommend.RecommendViewHolder;

/**
 * The rows of the older home feed, read from the list model it shares with its screen: recent
 * records and their dividers, subjects, the group slot, the banner slot and the feed cards.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What a tap inside a row asks of the screen. */
    public interface OnRecommendActionListener {
        void onRecentMore();

        void onReload();

        void openRecentRecord();

        void onGroupClick(RecommendGroup group);

        void toggleTop(ResourceLog log);

        void onSubjectClick(RecommendSubject subject);

        void onGroupJoin(RecommendGroup group);

        /**
         * banner is the zero-based index of the tapped row within its slot's expandData.
         */
        void onRecommendMore(int banner);
    }

    private final Context context;
    private final RecommendListModel model;
    /**
     * The lambdas read this field when a row is tapped, so setting it after rows are bound still
     * reaches them.
     */
    private OnRecommendActionListener listener;

    public RecommendAdapter(Context context, RecommendListModel model) {
        this.context = context;
        this.model = model;
    }

    public void setOnRecommendActionListener(OnRecommendActionListener listener) {
        this.listener = listener;
    }

    /** Empties the list before a fresh load. */
    public void reset() {
        model.reset();
        // Needed because the adapter keeps no copy of the data; without it, rows of the emptied
        // model would stay on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return model.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return model.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == RecommendListModel.VIEW_TYPE_RECOMMEND) {
            return new RecommendViewHolder(inflater.inflate(R.layout.item_recommend_card, parent, false));
        }
        if (viewType == RecommendListModel.VIEW_TYPE_GROUP || viewType == RecommendListModel.VIEW_TYPE_BANNER) {
            LinearLayout slot = new LinearLayout(context);
            slot.setOrientation(LinearLayout.VERTICAL);
            // Layout params are set by hand because the slot is not inflated against the parent;
            // it fills the width, and its height wraps the rows added in bindSlot.
            slot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RowHolder(slot);
        }
        // Subjects, records and dividers all share this layout with its tv_title, tv_enter and
        // ll_change views.
        return new RowHolder(inflater.inflate(R.layout.item_home_page_divider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = model.getItem(position);
        // The holder's class, not the item's, picks this branch, and the item is cast to
        // HomeRecommend.
        if (holder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) holder).bind((HomeRecommend) item, position);
            return;
        }
        RowHolder row = (RowHolder) holder;
        // The cast assumes the model gave this item a group or banner view type, so that the row
        // is the LinearLayout slot.
        if (item instanceof HomeRecommend) {
            bindSlot((LinearLayout) row.itemView, (HomeRecommend) item);
        } else if (item instanceof RecommendSubject) {
            RecommendSubject subject = (RecommendSubject) item;
            ResourceLog log = subject.getResourceLog();
            // A subject without a resource log shows an empty title; the action label follows
            // isSubscribe.
            row.bind(log == null ? "" : log.getTitle(),
                    context.getString(subject.isSubscribe() ? R.string.added_subscription : R.string.common_collection),
                    v -> listener.onSubjectClick(subject));
        } else if (item instanceof ResourceLog) {
            bindLog(row, (ResourceLog) item);
        }
    }

    private void bindLog(RowHolder row, ResourceLog log) {
        String cataid = log.getCataid();
        // Dividers are ResourceLog entries marked by one of the model's cataid constants; any
        // other cataid is a real record.
        if (RecommendListModel.RECENT_USE_DIVIDER.equals(cataid)) {
            row.bind(context.getString(R.string.string_home_recents), context.getString(R.string.string_home_record_all),
                    v -> listener.onRecentMore());
        } else if (RecommendListModel.RECOMMEND_DIVIDER.equals(cataid)) {
            // The hot divider shows no action text, and its reload tap is set on ll_change
            // instead.
            row.bind(context.getString(R.string.string_home_hot), null, null);
            row.changeView.setOnClickListener(v -> listener.onReload());
        } else if (RecommendListModel.COMMON_USE_DIVIDER.equals(cataid)) {
            row.bind(context.getString(R.string.string_home_commonly_used), null, null);
        } else if (RecommendListModel.RECENT_FOOTER_DIVIDER.equals(cataid)) {
            // The footer's tap target is enterView, which is shown without text because a listener
            // is given.
            row.bind(context.getString(R.string.string_home_record_all), null, v -> listener.openRecentRecord());
        } else {
            // A getTopSign of 1 shows the unsign label, and any other value the sign label.
            row.bind(log.getTitle(), context.getString(log.getTopSign() == 1 ? R.string.string_home_unsign : R.string.string_home_sign),
                    v -> listener.toggleTop(log));
        }
    }

    /** The group slot holds a row per group, the banner slot a row per banner. */
    private void bindSlot(LinearLayout slot, HomeRecommend recommend) {
        // Old rows are removed first because a recycled slot still holds the rows of the item it
        // showed before.
        slot.removeAllViews();
        List<?> data = recommend.expandData;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Rows are inflated on every bind and are not recycled; RowHolder is used only for its
            // view lookups and bind.
            RowHolder row = new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_divider, slot, false));
            Object object = data.get(i);
            if (object instanceof RecommendGroup) {
                RecommendGroup group = (RecommendGroup) object;
                // In a group row, the action joins the group and a tap on the title opens it.
                row.bind(group.getTitle(), context.getString(group.isJoinGroup()
                                ? R.string.string_home_group_joined : R.string.string_home_group_join),
                        v -> listener.onGroupJoin(group));
                row.titleView.setOnClickListener(v -> listener.onGroupClick(group));
            } else {
                // Any object that is not a group is treated as a banner, and its index is copied
                // into a final for the lambda.
                final int banner = i;
                // Only type 1002 numbers its rows from 1, so the third row shows 3; other types
                // show an empty title.
                row.bind(recommend.getType() == 1002 ? String.valueOf(i + 1) : "", null, null);
                row.itemView.setOnClickListener(v -> listener.onRecommendMore(banner));
            }
            slot.addView(row.itemView);
        }
    }

    /** A row with a title and an optional action on its right. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView enterView;
        public View changeView;

        public RowHolder(View itemView) {
            super(itemView);
            // For the bare slot layout all three views stay null, which is why bind is never
            // called on a slot's own holder.
            titleView = itemView.findViewById(R.id.tv_title);
            enterView = itemView.findViewById(R.id.tv_enter);
            changeView = itemView.findViewById(R.id.ll_change);
        }

        void bind(String title, String action, View.OnClickListener onAction) {
            titleView.setText(title);
            // A null onAction hides the action view; a non-null one shows it even when action is
            // null.
            enterView.setVisibility(onAction == null ? View.GONE : View.VISIBLE);
            enterView.setText(action);
            enterView.setOnClickListener(onAction);
        }
    }
}
