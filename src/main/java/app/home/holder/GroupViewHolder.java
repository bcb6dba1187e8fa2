/*
 * Renders a titled column of groups as a linear horizontal row of cards. Each card has an avatar,
 * a title, a creator and a join button whose text and colour follow the group's status. The holder
 * is the row's VHCreator: it creates GroupItemHolder cells, returns 0 as the item scale and leaves
 * the per-item bindItem hook empty, so the description area stays hidden. Margins are set once at
 * construction, while mode, spacing and data are reapplied on each bind, and card taps go to the
 * outer holder's callback.
 */
package app.home.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.recommend.ui.BaseRecommendHolder;
import app.recommend.ui.RecommendItem;
import app.core.client.study.home.mainpage.widget.decoration.SpaceDecoration;
import app.client.common.context.AppRuntime;
import app.common.util.ImageLoader2;
import app.common.util.DensityUtils;

/**
 * class 栏目 群组
 */
public class GroupViewHolder extends BaseRecommendHolder implements RecommendItem, HomeHorizontalView.VHCreator {

    public TextView titleView, moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descContainer;
    public TextView descTitleView, descSubtitleView;

    public GroupViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void setMargins(int top, int bottom) {
        // The cast requires a LinearLayout parent. Missing parameters are replaced with
        // match-width, wrap-height ones before the dp margins are converted, so 20dp at density 3
        // gives 60px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.topMargin = DensityUtils.dp2px(itemView.getContext(), top);
        params.bottomMargin = DensityUtils.dp2px(itemView.getContext(), bottom);
        horizontalView.setLayoutParams(params);
    }

    /**
     * 绑定更多点击事件
     */
    private void bindMoreClick(final RecommendData recommendData) {
        moreView.setOnClickListener(view -> {
            if (callback != null) {
                callback.onRecommendMoreClick(recommendData);
            }
        });
    }

    private void bindViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        // This call must follow the lookup above because setMargins reads horizontalView. It runs
        // only here, so every bind keeps a 20dp top and 25dp bottom margin.
        setMargins(20, 25);
        descContainer = itemView.findViewById(R.id.ll_column_desc);
        descTitleView = itemView.findViewById(R.id.tv_column_desc);
        descSubtitleView = itemView.findViewById(R.id.tv_column_desc2);

        moreView.setVisibility(View.GONE);
        // The description container is hidden here, and nothing in this holder shows it again.
        descContainer.setVisibility(View.GONE);

        horizontalView.setVHCreator(this);
    }

    @Override
    public void bind(final RecommendData data) {
        titleView.setText(data.getTitle());
        //MoreType: 0 无更多；1 更多
        moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        // The listener is bound even when the link is hidden, so it always carries the current
        // block.
        bindMoreClick(data);
        horizontalView.setMode(HRecyclerView.Mode.LINEAR);
        int edge = DensityUtils.dp2px(itemView.getContext(), 15);
        int space = DensityUtils.dp2px(itemView.getContext(), 10);
        // A new SpaceDecoration is built on every bind from the 15dp and 10dp values converted to
        // pixels.
        horizontalView.setHDecoration(new SpaceDecoration(edge, space, edge));
        horizontalView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.ItemHolder createViewHolder(ViewGroup parent) {
        return new GroupItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_group, parent, false));
    }

    @Override
    public float getItemScale() {
        // This value is returned to the row as the item scale, whereas ColumnHorizontalHolder
        // returns 1.3 here.
        return 0;
    }

    /**
     * The method is left empty because this holder has no per-item description to update.
     */
    @Override
    public void bindItem(HomeHorizontalView.ItemHolder viewHolder, Object data, int position) {

    }

    public class GroupItemHolder extends HomeHorizontalView.ItemHolder {

        public RelativeLayout containerLayout;

        public RoundedImageView avatarView;
        public AppCompatTextView titleView;
        public AppCompatTextView creatorView;
        public AppCompatTextView joinView;

        public GroupItemHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.rl_container);
            avatarView = itemView.findViewById(R.id.iv_group_avatar);
            titleView = itemView.findViewById(R.id.tv_group_title);
            creatorView = itemView.findViewById(R.id.tv_group_creator);
            joinView = itemView.findViewById(R.id.tv_group_join);

            // Each card gets a white background with a 0.5dp border, converted using the
            // application context from AppRuntime rather than the view's own context.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
            gradientDrawable.setStroke(DensityUtils.dp2px(AppRuntime.getInstance().getContext(), 0.5f), Color.parseColor("#E3E4E8"));
            containerLayout.setBackground(gradientDrawable);
        }

        @Override
        public void bindItem(Object data, HRecyclerView.Mode mode, int position) {
            // Input that is not a ColumnData changes nothing, so the cell keeps whatever it showed
            // before.
            if (data instanceof ColumnData) {
                ColumnData columnData = (ColumnData) data;
                bindClick(columnData);
                ColumnInfo columnInfo = columnData.getInfo();
                if (columnInfo != null) {
                    ImageLoader2.load(avatarView.getContext(), columnInfo.getThumb(), avatarView, R.drawable.bg_img_default);
                    titleView.setText(columnInfo.getTitle());
                    creatorView.setText(columnInfo.getAuthor());
                }
                // The join text and style both compare the status against ColumnData.STATUS_YES. A
                // null info still shows the button but leaves the avatar, title and creator
                // unchanged.
                joinView.setVisibility(View.VISIBLE);
                joinView.setText(columnData.getStatus() == ColumnData.STATUS_YES ? R.string.string_home_group_joined : R.string.string_home_group_join);
                setJoinStyle(columnData.getStatus() == ColumnData.STATUS_YES);
            }
        }

        private void setJoinStyle(boolean isJoined) {
            // A fresh drawable with 4dp corners is made on each call, filled with one colour when
            // joined and another otherwise, so cells do not share one background object.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dp2px(AppRuntime.getInstance().getContext(), 4));
            if (isJoined) {
                drawable.setColor(Color.parseColor("#CCCCCC"));
            } else {
                drawable.setColor(Color.parseColor("#0099FF"));
            }
            joinView.setBackground(drawable);
        }

        private void bindClick(final ColumnData columnData) {
            // Avatar taps always report onColumnJoinClick, whatever the status.
            avatarView.setOnClickListener(view -> {
                if (GroupViewHolder.this.callback != null) {
                    GroupViewHolder.this.callback.onColumnJoinClick(columnData);
                }
            });
            // 已加入时进入群组，否则发起加入
            joinView.setOnClickListener(view -> {
                // The status is read at tap time, not at bind time. A status of 1 sends
                // onColumnJoinClick, and any other value sends onColumnGroupClick.
                if (GroupViewHolder.this.callback != null) {
                    if (columnData.getStatus() == 1) {
                        GroupViewHolder.this.callback.onColumnJoinClick(columnData);
                    } else {
                        GroupViewHolder.this.callback.onColumnGroupClick(columnData);
                    }
                }
            });
        }
    }
}
