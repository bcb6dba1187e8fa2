/*
 * Shows a recommendation column as a title, an optional more link and a horizontal strip of
 * journal cards. The outer holder binds the column's title and item list into HomeHorizontalView,
 * which calls back into createViewHolder for each card. JournalItemHolder then binds each card
 * from its ColumnData. Taps on the more link and on cards go to the callback field, which is read
 * when the tap happens rather than at bind time.
 */
package app.home.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;

import app.recommend.ui.BaseRecommendHolder;
import app.recommend.ui.RecommendItem;
import app.common.util.ImageLoader2;
import app.common.util.DensityUtils;

public class JournalColumnHolder extends BaseRecommendHolder implements RecommendItem, HomeHorizontalView.VHCreator {

    public TextView titleView;
    public TextView moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descLayout;
    public TextView descView;
    public TextView descView2;

    public JournalColumnHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.tv_column_title);
        moreView = (TextView) itemView.findViewById(R.id.tv_column_more);
        horizontalView = (HomeHorizontalView) itemView.findViewById(R.id.view_column_horizontal);
        // Runs right after horizontalView is looked up, because setColumnMargins reads its layout
        // params; this puts 10 dp above and below the strip.
        setColumnMargins(10, 10);
        descLayout = (LinearLayout) itemView.findViewById(R.id.ll_column_desc);
        descView = (TextView) itemView.findViewById(R.id.tv_column_desc);
        descView2 = (TextView) itemView.findViewById(R.id.tv_column_desc2);
        // The more link and the description start hidden. bind shows the link again only when
        // moreType is 1, and nothing in this class ever shows the description layout.
        moreView.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        // Makes this holder the strip's card factory, so the strip inflates its cards through
        // createViewHolder.
        horizontalView.setVHCreator(this);
    }

    /**
     * Converts the dp margins to pixels and reapplies the params. The cast requires
     * horizontalView's parent to be a LinearLayout, and a new MATCH_PARENT by WRAP_CONTENT params
     * is used when none is set yet.
     */
    private void setColumnMargins(int topMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) horizontalView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = DensityUtils.dp2px(itemView.getContext(), topMargin);
        layoutParams.bottomMargin = DensityUtils.dp2px(itemView.getContext(), bottomMargin);
        horizontalView.setLayoutParams(layoutParams);
    }

    /**
     * The lambda captures this bind's data, so each rebind replaces the listener. The callback is
     * checked at tap time, and a tap with no callback does nothing.
     */
    private void bindMoreClick(RecommendData data) {
        moreView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRecommendMoreClick(data);
            }
        });
    }

    @Override
    public void bind(RecommendData data) {
        titleView.setText(data.getTitle());
        // For example, moreType 1 shows the link and 0 or any other value hides it; the click
        // listener is bound either way.
        moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        bindMoreClick(data);

        horizontalView.setMode(HRecyclerView.Mode.LINEAR);
        horizontalView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.ItemHolder createViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets the strip add the card itself, while the root
        // still gets layout params built for this parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_journal, parent, false);
        return new JournalItemHolder(view);
    }

    @Override
    public float getItemScale() {
        return 0f;
    }

    @Override
    public void bindItem(HomeHorizontalView.ItemHolder holder, Object t, int position) {

    }

    /**
     * Non-static, so its tap handler can reach the outer holder's callback.
     */
    public class JournalItemHolder extends HomeHorizontalView.ItemHolder {

        public LinearLayout journalContainer;
        public ImageView coverView;
        public TextView titleView;
        public TextView descView;

        public JournalItemHolder(View itemView) {
            super(itemView);
            journalContainer = itemView.findViewById(R.id.ll_journal);
            coverView = itemView.findViewById(R.id.iv_journal);
            titleView = itemView.findViewById(R.id.tv_journal_title);
            descView = itemView.findViewById(R.id.tv_journal_desc);
        }

        /**
         * Picks the card background by position. With itemCount 3, position 0 gets the start
         * shape, 1 the middle and 2 the end. The end test runs first, so a lone card at position 0
         * gets the end background.
         */
        private void updateBackground(int position) {
            if (position == itemCount - 1) {
                journalContainer.setBackgroundResource(R.drawable.ic_home_journal_end_bg);
            } else if (position == 0) {
                journalContainer.setBackgroundResource(R.drawable.ic_home_journal_start_bg);
            } else {
                journalContainer.setBackgroundResource(R.drawable.ic_home_journal_middle_bg);
            }

        }

        @Override
        public void bindItem(Object model, HRecyclerView.Mode mode, int position) {
            // Background and click handling are applied before the type check, so every card gets
            // them, even one with no usable data.
            updateBackground(position);
            bindClick(model);
            if (model instanceof ColumnData) {
                ColumnData data = (ColumnData) model;
                if (data.getInfo() != null) {
                    ImageLoader2.load(coverView.getContext(), data.getInfo().getThumb(), coverView, R.drawable.bg_img_default);
                    titleView.setText(data.getInfo().getTitle());
                    descView.setText(data.getInfo().getIssue());
                    // Returning here skips the reset below. A model that is not ColumnData, or has
                    // null info, falls through to the default image and empty texts, so a recycled
                    // card shows none of its old content.
                    return;
                }
            }
            coverView.setImageResource(R.drawable.bg_img_default);
            titleView.setText("");
            descView.setText("");
        }

        /**
         * A model that is not ColumnData gets a null listener, which clears any handler left from
         * an earlier bind of this recycled card.
         */
        private void bindClick(Object model) {
            if (model instanceof ColumnData) {
                itemView.setOnClickListener(v -> {
                    if (JournalColumnHolder.this.callback != null) {
                        JournalColumnHolder.this.callback.onColumnClick((ColumnData) model);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

}
