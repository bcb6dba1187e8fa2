/*
 * Shows a column of up to three video entries: the first fills a fixed header card, and each later
 * entry becomes an inflated row appended to a container. bindData is the entry point. It fills
 * text from the entry's ColumnInfo fields, requests thumbnails sized to each slot through
 * ImageUrlBuilder and ImageLoader2, and wires each entry's click to the listener field. The
 * listener is read at click time, so setListener may be called before or after bindData.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.home.listener.HomeColumnListener;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.List;

/**
 * 视频栏目：第一条大图展示，其后最多两条列表项
 */
public class HomeVideoView1 extends LinearLayout {

    public RoundedImageView thumbImage;
    public AppCompatTextView titleText;
    public AppCompatTextView content1Text;
    public AppCompatTextView content2Text;
    public LinearLayout itemsContainer;
    public AppCompatTextView durationText;

    /**
     * Read when a click happens, not when bindData runs; while it is null, clicks do nothing.
     */
    public HomeColumnListener listener;
    public LinearLayout firstItemLayout;

    public HomeVideoView1(Context context) {
        this(context, null);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs once from the constructor; every field lookup below depends on the inflated layout
     * containing these ids.
     */
    private void initViews() {
        inflate(getContext(), R.layout.home_video_style1, this);
        firstItemLayout = findViewById(R.id.ll_item1);
        thumbImage = findViewById(R.id.iv_item1_img);
        titleText = findViewById(R.id.tv_item1_title);
        content1Text = findViewById(R.id.tv_item1_content1);
        content2Text = findViewById(R.id.tv_item1_content2);
        durationText = findViewById(R.id.tv_duration);
        itemsContainer = findViewById(R.id.ll_items);
    }

    public void bindData(List<ColumnData> data) {
        // Null or empty input returns early and leaves whatever an earlier call displayed,
        // including old rows.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Clears rows from any earlier call so rebinding does not stack them; the header card is
        // overwritten rather than removed.
        itemsContainer.removeAllViews();

        List<ColumnData> dataItems = data;
        // subList is a view of the caller's list, not a copy; for example, five entries keep
        // indices 0 to 2.
        if (data.size() > 3) {
            dataItems = data.subList(0, 3);
        }
        ColumnData columnData = dataItems.get(0);
        if (columnData != null) {
            ColumnInfo info = columnData.getInfo();
            if (info != null) {
                titleText.setText(info.getField1());
                content1Text.setText(info.getField2());
                content2Text.setText(info.getField3());
                durationText.setText(info.getField4());

                // The header thumbnail spans the screen minus 30dp of side margins and is 180dp
                // tall; for example, at 3 px per dp on a 1080 px screen it is 1080 − 90 = 990 by
                // 540 px.
                int width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 30.0F);
                int height = DensityUtils.dp2px(getContext(), 180);
                String thumbUrl = buildThumbUrl(info.getThumb(), width, height);
                ImageLoader2.load(getContext(), thumbUrl, thumbImage, R.drawable.bg_img_default);
            }
            // The click is bound even when info is null, so such an entry still reports clicks.
            setItemClick(firstItemLayout, columnData);
        }

        // Starts at 1 because index 0 went to the header; a null entry is skipped without adding a
        // row.
        for (int i = 1; i < dataItems.size(); i++) {
            ColumnData item = dataItems.get(i);
            if (item == null) continue;

            // Inflated with a null parent, so the XML root's layout params are dropped; params are
            // supplied when the row is added below.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_video_style1, null);
            // These locals shadow the fields of the same names and point into the new row, not
            // into the header card.
            RoundedImageView thumbImage = itemView.findViewById(R.id.iv_img);
            TextView titleText = itemView.findViewById(R.id.tv_title);
            TextView contentText = itemView.findViewById(R.id.tv_content);
            TextView durationText = itemView.findViewById(R.id.tv_duration);

            setItemClick(itemView, item);

            ColumnInfo info = item.getInfo();
            if (info != null) {
                titleText.setText(info.getField1());
                // The row joins field2 and field3 with a space; by Java string concatenation, a
                // null field shows as the text null.
                contentText.setText(info.getField2() + " " + info.getField3());
                durationText.setText(info.getField4());

                // Row thumbnails are requested at a fixed 112 by 75 dp.
                int width = DensityUtils.dp2px(getContext(), 112);
                int height = DensityUtils.dp2px(getContext(), 75);
                String thumbUrl = buildThumbUrl(info.getThumb(), width, height);
                ImageLoader2.load(getContext(), thumbUrl, thumbImage, R.drawable.bg_img_default);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // A 20dp gap sits above every row, including the first, which separates it from the
            // header.
            params.topMargin = DensityUtils.dp2px(getContext(), 20);
            itemsContainer.addView(itemView, params);
        }
    }

    private String buildThumbUrl(String thumbUrl, int width, int height) {
        return ImageUrlBuilder.build(thumbUrl, width, height, 1);
    }

    public void setListener(HomeColumnListener listener) {
        this.listener = listener;
    }

    /**
     * Each listener captures its own entry, so a click reports the entry that was bound to that
     * view by the latest bindData.
     */
    private void setItemClick(View view, ColumnData columnData) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColumnClick(columnData);
                }
            }
        });
    }
}
