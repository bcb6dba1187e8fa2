/*
 * Renders a titled column as a vertical stack of full-width image cards, one card per entry that
 * has info, with an optional more link. Each bind with non-null data clears the stack and rebuilds
 * it from the new list. Item clicks and more-link clicks go to the shared callback when one is
 * set.
 */
package app.home.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.makeramen.roundedimageview.RoundedImageView;

import app.recommend.ui.BaseRecommendHolder;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.List;

/**
 * class 栏目 经典
 */
public class ClassicsViewHolder extends BaseRecommendHolder {

    public TextView titleView;
    public TextView moreView;
    public LinearLayout itemsLayout;

    /**
     * 图片显示宽高比
     */
    public float imageRatio = 0.3478261F;

    public ClassicsViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        titleView = itemView.findViewById(R.id.tv_column_title);
        moreView = itemView.findViewById(R.id.tv_column_more);
        itemsLayout = itemView.findViewById(R.id.ll_items);
    }

    /**
     * 绑定更多点击事件
     */
    private void bindMoreClick(final RecommendData recommendData) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onRecommendMoreClick(recommendData);
                }
            }
        });
    }

    @Override
    public void bind(RecommendData data) {
        // The link is hidden first so that a holder reused from a block with a more link does not
        // keep showing it. Null data returns before the stack is cleared, which leaves the earlier
        // cards in place.
        moreView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        //清理数据
        itemsLayout.removeAllViews();

        titleView.setText(data.getTitle());

        //MoreType: 0 无更多；1 更多
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        List<ColumnData> items = data.getData();
        if (items != null && !items.isEmpty()) {
            for (ColumnData item : items) {
                // The view is inflated with no parent, so the layout's own root layout parameters
                // are dropped and addView supplies the LinearLayout defaults.
                View itemView = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_classics_style1, null);
                RoundedImageView imgView = itemView.findViewById(R.id.iv_img);

                // The click is bound before the info check, but entries without info are never
                // added to the stack.
                bindItemClick(itemView, item);

                ColumnInfo info = item.getInfo();
                if (info != null) {
                    //宽度屏幕
                    int width = DensityUtils.getScreenWidth(imgView.getContext()) - DensityUtils.dp2px(imgView.getContext(), 30);
                    // The height is the screen width minus 30dp, multiplied by imageRatio. For
                    // example, a 1080px screen at density 3 gives a width of 1080 - 90 = 990 and a
                    // height of (int)(990 × 0.3478261) = 344.
                    int height = (int) (width * imageRatio);

                    View containerLayout = itemView.findViewById(R.id.rl_container);
                    // The card container takes the computed height before layout, and the same
                    // width and height are passed to ImageUrlBuilder.build for the image URL.
                    containerLayout.getLayoutParams().height = height;

                    String imgUrl = ImageUrlBuilder.build(info.getThumb(), width, height);
                    ImageLoader2.load(imgView.getContext(), imgUrl, imgView, R.drawable.bg_img_default);

                    itemsLayout.addView(itemView);
                }
            }
        }
    }

    private void bindItemClick(View view, final ColumnData columnData) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColumnClick(columnData);
                }
            }
        });
    }

}
