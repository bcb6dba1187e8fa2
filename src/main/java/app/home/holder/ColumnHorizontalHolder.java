/*
 * Renders a titled column as a horizontally scrolling row of book covers, in one of two styles
 * chosen per block by its style type. The holder acts as the row's VHCreator: the row asks it to
 * create BookItemHolder cells, to report an item scale, and to bind an item. This holder uses that
 * item binding to fill a shared description area below the row. bind sets the title, more link,
 * style and margins, then hands the column list to the row, and cells forward taps to the outer
 * holder's callback.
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
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.horizontal.HomeHorizontalView;

import app.recommend.ui.BaseRecommendHolder;
import app.recommend.ui.RecommendItem;
import app.core.client.study.home.mainpage.widget.decoration.SpaceDecoration;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;

/**
 * class 栏目 横向书籍列表
 */
public class ColumnHorizontalHolder extends BaseRecommendHolder implements RecommendItem, HomeHorizontalView.VHCreator {

    public TextView titleView, moreView;
    public HomeHorizontalView horizontalView;
    public LinearLayout descContainer;
    public TextView descTitleView, descSubtitleView;

    public ColumnHorizontalHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        horizontalView = itemView.findViewById(R.id.view_column_horizontal);
        descContainer = itemView.findViewById(R.id.ll_column_desc);
        descTitleView = itemView.findViewById(R.id.tv_column_desc);
        descSubtitleView = itemView.findViewById(R.id.tv_column_desc2);

        // Both views start hidden, and bind decides their visibility for each block.
        moreView.setVisibility(View.GONE);
        descContainer.setVisibility(View.GONE);

        // Registering the creator here means the row builds its cells through createViewHolder
        // below.
        horizontalView.setVHCreator(this);
    }

    private void setMargins(int top, int bottom) {
        // The cast requires the row's parent to be a LinearLayout. When no parameters exist yet,
        // match-width, wrap-height ones are created. Margins are given in dp and converted to
        // pixels, so 25dp at density 2 becomes 50px.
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

    @Override
    public void bind(final RecommendData data) {

        titleView.setText(data.getTitle());

        //MoreType: 0 无更多；1 更多
        moreView.setVisibility(data.getMoreType() == 1 ? View.VISIBLE : View.GONE);
        // The listener is rebound on every bind, even when the link is hidden, so a visible link
        // always reports the current block.
        bindMoreClick(data);
        // Style type "1" selects a plain linear row with dp spacing and no description. Any other
        // value, including null, selects the scaled paging mode with the description shown.
        if ("1".equals(data.getStyleType())) {
            setMargins(20, 25);
            horizontalView.setMode(HRecyclerView.Mode.LINEAR);
            int edge = DensityUtils.dp2px(itemView.getContext(), 15);
            int space = DensityUtils.dp2px(itemView.getContext(), 10);
            horizontalView.setHDecoration(new SpaceDecoration(edge, space, edge));
            descContainer.setVisibility(View.GONE);
        } else {
            setMargins(20, 0);
            horizontalView.setMode(HRecyclerView.Mode.PAGE_SCALE);
            descContainer.setVisibility(View.VISIBLE);
        }
        horizontalView.setData(data.getData());
    }

    @Override
    public HomeHorizontalView.ItemHolder createViewHolder(ViewGroup parent) {
        return new BookItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_column_book, parent, false));
    }

    @Override
    public void bindItem(HomeHorizontalView.ItemHolder viewHolder, Object data, int position) {
        // Only a ColumnData with info fills the description. Anything else clears both lines so
        // that text from a previous item does not linger.
        if (data instanceof ColumnData) {
            ColumnData columnData = (ColumnData) data;
            ColumnInfo info = columnData.getInfo();
            if (info != null) {
                descTitleView.setText(info.getTitle());
                descSubtitleView.setText(info.getIntro());
                return;
            }
        }
        descTitleView.setText("");
        descSubtitleView.setText("");
    }

    @Override
    public float getItemScale() {
        // This value is returned to the horizontal row as the holder's item scale.
        return 1.3f;
    }

    /**
     * Represents one cover cell in the row. It reaches the outer holder's callback, which is why
     * it is an inner class rather than a static one.
     */
    public class BookItemHolder extends HomeHorizontalView.ItemHolder {

        public ImageView coverView;
        public TextView titleView;

        public BookItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_column_book);
            titleView = itemView.findViewById(R.id.tv_column_book_title);
        }

        @Override
        public void bindItem(Object data, HRecyclerView.Mode mode, int position) {
            bindClick(data);
            // Titles show only in linear mode, and the paging mode shows the description area
            // instead.
            titleView.setVisibility(HRecyclerView.Mode.LINEAR == mode ? View.VISIBLE : View.GONE);
            if (data instanceof ColumnData) {
                ColumnData columnData = (ColumnData) data;
                ColumnInfo columnInfo = columnData.getInfo();
                if (columnInfo != null) {
                    ImageLoader2.load(coverView.getContext(), columnInfo.getThumb(), coverView, R.drawable.bg_img_default);
                    titleView.setText(columnInfo.getTitle());
                    return;
                }
            }
            // The fallback resets a recycled cell so it does not keep another item's cover or
            // title.
            coverView.setImageResource(R.drawable.bg_img_default);
            titleView.setText("");
        }

        private void bindClick(Object data) {
            if (data instanceof ColumnData) {
                // The lambda captures this item, so the listener is replaced on each bind. For
                // non-ColumnData the listener is cleared so that a recycled cell does not report a
                // stale item.
                itemView.setOnClickListener(view -> {
                    if (ColumnHorizontalHolder.this.callback != null) {
                        ColumnHorizontalHolder.this.callback.onColumnClick((ColumnData) data);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
