/*
 * Shows a horizontally scrolling strip of recommended groups inside one row of an outer list. The
 * holder owns a nested RecyclerView whose adapter shares the holder's groups list by reference. So
 * bind refills that list in place and notifies the adapter instead of building a new adapter. The
 * click listener is copied to the adapter on every bind, which means setClickListener must come
 * before bind to take effect. saveState captures the strip's scroll state, and giving it back to
 * bind restores the position.
 */
package study.home.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.makeramen.roundedimageview.RoundedImageView;

import app.recommend.ui.RecommendItem;

import app.client.common.context.AppRuntime;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import app.common.util.StringUtils2;
import app.common.util.DensityUtils;

public class RecommendGroupViewHolder extends RecyclerView.ViewHolder implements RecommendItem {
    public LinearLayout container;
    public RecyclerView recyclerView;
    public GroupAdapter adapter;
    /**
     * Shared by reference with the adapter; it must be changed in place with clear and addAll,
     * never reassigned, or the adapter keeps showing the old list.
     */
    public List<RecommendGroup> groups = new ArrayList<>();
    public GroupClickListener clickListener;

    public RecommendGroupViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        container = itemView.findViewById(R.id.ll_recommend_group_container);
        recyclerView = itemView.findViewById(R.id.rv_recommend_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets this same groups list, not a copy.
        adapter = new GroupAdapter(itemView.getContext(), groups);
        recyclerView.setAdapter(adapter);
    }

    public void bind(List<RecommendGroup> data, int position, Parcelable state) {
        // Null or empty data only hides the container and returns; groups, the adapter and the
        // scroll position are left as they were.
        if(data == null || data.isEmpty()){
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        groups.clear();
        groups.addAll(data);
        // Copied on every bind, so a listener set after bind reaches the adapter only on the next
        // bind.
        adapter.setClickListener(clickListener);
        adapter.notifyDataSetChanged();
        // Here groups holds the non-empty data, so this always makes the row visible again.
        itemView.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);

        // Only a LinearLayoutManager.SavedState is restored; otherwise the strip keeps whatever
        // scroll position the recycled view already had.
        if(state instanceof LinearLayoutManager.SavedState){
            //如果有保存的状态，就恢复
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    public Parcelable saveState() {
        // Returns null when there is no layout manager to ask.
        if(recyclerView != null && recyclerView.getLayoutManager() != null){
            return recyclerView.getLayoutManager().onSaveInstanceState();
        }
        return null;
    }

    public void setClickListener(GroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface GroupClickListener {
        void onGroupJoin(RecommendGroup group);
        void onGroupEnter(RecommendGroup group);
    }

    /**
     * Renders each group as a card with logo, title, creator and a join/enter button, reading from
     * the list it was given by reference.
     */
    public static class GroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {
        public List<RecommendGroup> groups;
        public Context context;
        public GroupClickListener clickListener;

        public GroupAdapter(Context context, List<RecommendGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @NonNull
        @Override
        public GroupItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend_group_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupItemViewHolder holder, int position) {
            RecommendGroup item = groups.get(position);
            // A missing groupData counts as an empty logo. An empty logo shows the default
            // resource image. Otherwise the URL built by ImageUrlBuilder is loaded with a
            // placeholder.
            String logo = item.getGroupData() != null ? item.getGroupData().getLogo() : "";
            if (StringUtils2.isEmpty(logo)) {
                holder.avatar.setImageResource(R.drawable.ic_resource_default);
            } else {
                String url = ImageUrlBuilder.build(logo, 120);
                ImageLoader2.load(context, url, holder.avatar, R.drawable.bg_img_default);
            }

            holder.titleView.setText(item.getTitle());
            holder.creatorView.setText(item.getUname());
            // The button says enter when the user is already in the group and join otherwise.
            holder.joinView.setText(item.isJoinGroup() ? R.string.string_home_group_enter : R.string.string_home_group_join);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
            // The spacer after the last card is 15 dp, and 8 dp after every other card. With three
            // groups, positions 0 and 1 get 8 dp and position 2 gets 15 dp.
            layoutParams.width = DensityUtils.dp2px(AppRuntime.getInstance().getContext(), position == groups.size() - 1 ? 15 : 8);
            holder.dividerView.setLayoutParams(layoutParams);
            // The listener field and isJoinGroup are both read at tap time. So the callback goes
            // to the current listener, and the choice between enter and join follows the item's
            // membership at the moment of the tap.
            holder.joinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        if (item.isJoinGroup()) {
                            clickListener.onGroupEnter(item);
                        } else {
                            clickListener.onGroupJoin(item);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return groups == null ? 0 : groups.size();
        }

        public void setClickListener(GroupClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public RoundedImageView avatar;
        public AppCompatTextView titleView;
        public AppCompatTextView creatorView;
        public AppCompatTextView joinView;
        public View dividerView;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        /**
         * Builds both backgrounds in code. The card gets 8 dp corners, a white fill and a 0.5 dp
         * border. The join button gets 4 dp corners and a solid fill.
         */
        public void bindViews() {
            container = itemView.findViewById(R.id.rl_container);
            avatar = itemView.findViewById(R.id.iv_group_avatar);
            titleView = itemView.findViewById(R.id.tv_group_title);
            creatorView = itemView.findViewById(R.id.tv_group_creator);
            joinView = itemView.findViewById(R.id.tv_group_join);
            dividerView = itemView.findViewById(R.id.view_divider);

            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DensityUtils.dp2px(AppRuntime.getInstance().getContext(), 8));
            background.setColor(Color.parseColor("#FFFFFF"));
            background.setStroke(DensityUtils.dp2px(AppRuntime.getInstance().getContext(), 0.5f), Color.parseColor("#E3E4E8"));
            container.setBackground(background);

            GradientDrawable joinBackground = new GradientDrawable();
            joinBackground.setCornerRadius(DensityUtils.dp2px(AppRuntime.getInstance().getContext(), 4));
            joinBackground.setColor(Color.parseColor("#0099FF"));
            joinView.setBackground(joinBackground);
        }
    }
}
