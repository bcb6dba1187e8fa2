/*
 * Shows a subject column with a title, an optional more link and one inflated row per subject,
 * each with a thumbnail, title, author and subscribe button. bind rebuilds all rows from scratch
 * on every call, so row views are never reused between binds. Row taps, subscribe taps and the
 * more link each call a different callback method, with the data captured at bind time.
 */
package app.home.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class SubjectColumnHolder extends BaseRecommendHolder {

    public TextView titleView;
    public TextView moreView;
    public LinearLayout itemsLayout;

    public SubjectColumnHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_column_title);
        moreView = (TextView) itemView.findViewById(R.id.tv_column_more);
        itemsLayout = (LinearLayout) itemView.findViewById(R.id.ll_items);
    }

    private void bindMoreClick(final RecommendData data) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRecommendMoreClick(data);
                }
            }
        });
    }

    private void bindItemClick(View itemView, final ColumnData data) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColumnClick(data);
                }
            }
        });
    }

    private void bindSubClick(View subView, final ColumnData data) {
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColumnBookClick(data);
                }
            }
        });
    }

    @Override
    public void bind(RecommendData data) {
        // Hidden first, so a null item or a moreType other than 1 leaves no link showing from an
        // earlier bind.
        moreView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        // Old rows are removed before new ones are added; without this, each rebind would append
        // duplicate rows.
        itemsLayout.removeAllViews();
        titleView.setText(data.getTitle());
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }
        // Reapplies 10 dp top and bottom margins on every bind; the cast requires the parent of
        // itemsLayout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemsLayout.getLayoutParams();
        params.topMargin = DensityUtils.dp2px(itemsLayout.getContext(), 10);
        params.bottomMargin = DensityUtils.dp2px(itemsLayout.getContext(), 10);
        itemsLayout.setLayoutParams(params);

        List<ColumnData> dataList = data.getData();
        if (dataList != null && !dataList.isEmpty()) {
            for (ColumnData columnData : dataList) {
                // Inflated without a parent, so layout attributes on the row's root are ignored
                // and addView gives the row the container's default params.
                View subjectView = LayoutInflater.from(itemsLayout.getContext()).inflate(R.layout.item_home_subject, null);
                ImageView thumbView = (RoundedImageView) subjectView.findViewById(R.id.iv_img);
                // This local titleView hides the field that holds the column title.
                TextView titleView = (AppCompatTextView) subjectView.findViewById(com.fanzhou.R.id.tv_title);
                TextView contentView = (AppCompatTextView) subjectView.findViewById(R.id.tv_content);
                AppCompatTextView subView = (AppCompatTextView) subjectView.findViewById(R.id.tv_sub);
                // Clicks are wired before the info check, so they are attached even to rows that
                // end up dropped.
                bindItemClick(subjectView, columnData);
                bindSubClick(subView, columnData);
                ColumnInfo info = columnData.getInfo();
                // A subject with null info is inflated but never added, so it does not appear in
                // the list.
                if (info != null) {
                    int width = DensityUtils.dp2px(thumbView.getContext(), 50);
                    int height = DensityUtils.dp2px(thumbView.getContext(), 50);
                    String thumb = ImageUrlBuilder.build(info.getThumb(), width, height);
                    ImageLoader2.load(thumbView.getContext(), thumb, thumbView, R.drawable.bg_img_default);
                    titleView.setText(info.getTitle());
                    contentView.setText(info.getAuthor());
                    // STATUS_YES shows the subscribed text with the muted style; any other status
                    // shows the collect button style.
                    if (columnData.getStatus() == ColumnData.STATUS_YES) {
                        subView.setText(R.string.added_subscription);
                        subView.setTextColor(Color.parseColor("#CCCCCC"));
                        subView.setBackgroundResource(R.drawable.bg_home_focus_yes);
                    } else {
                        subView.setText(R.string.common_collection);
                        subView.setTextColor(Color.parseColor("#0099FF"));
                        subView.setBackgroundResource(R.drawable.bg_home_focus_no);
                    }
                    itemsLayout.addView(subjectView);
                }
            }
        }
    }
}
