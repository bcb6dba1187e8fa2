/*
 * Renders a titled audio column as a vertical list of rows, each with a fixed-size cover, a title
 * and two content lines, plus an optional more link. bind hides the more link, stops on null data
 * and clears the list. It then inflates one row per entry that has info and routes item and
 * more-link clicks through the shared callback when one is set.
 */
package app.home.holder;

import android.support.v7.widget.AppCompatTextView;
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
 * class 栏目 音频
 */
public class ColumnViewHolder extends BaseRecommendHolder {

    public TextView titleView;
    public TextView moreView;
    public LinearLayout itemsLayout;

    public ColumnViewHolder(View itemView) {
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
        // The link is reset on every call so that a reused holder shows it only when the new block
        // asks for it. On null data the old rows stay, because clearing comes after the null
        // check.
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
            // The listener is bound only when the link is visible. When the link is hidden, an
            // older listener may remain, but a GONE view cannot be tapped.
            bindMoreClick(data);
        }

        List<ColumnData> items = data.getData();
        if (items != null && !items.isEmpty()) {
            for (ColumnData item : items) {
                // The row is inflated without a parent, so root layout attributes from the XML are
                // dropped and addView applies default LinearLayout parameters.
                View itemView = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_audio_style1, null);
                RoundedImageView imgView = itemView.findViewById(R.id.iv_img);
                AppCompatTextView titleTV = itemView.findViewById(com.fanzhou.R.id.tv_title);
                AppCompatTextView tvContent1 = itemView.findViewById(R.id.tv_content1);
                AppCompatTextView tvContent2 = itemView.findViewById(R.id.tv_content2);

                bindItemClick(itemView, item);

                ColumnInfo info = item.getInfo();
                if (info != null) {
                    // The cover is requested at 60×90dp converted to pixels, which is 180×270px at
                    // density 3.
                    int width = DensityUtils.dp2px(imgView.getContext(), 60);
                    int height = DensityUtils.dp2px(imgView.getContext(), 90);
                    String imgUrl = ImageUrlBuilder.build(info.getThumb(), width, height);
                    ImageLoader2.load(imgView.getContext(), imgUrl, imgView, R.drawable.bg_img_default);
                    titleTV.setText(info.getTitle());
                    tvContent1.setText(info.getAuthor());
                    tvContent2.setText(info.getPlayer());

                    // Only entries with info are added. A row for an entry without info is
                    // inflated and given a click listener but is then discarded.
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
