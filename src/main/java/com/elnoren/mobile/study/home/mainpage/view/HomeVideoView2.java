/*
 * Fills four fixed tiles from the first four column entries, each tile showing a thumbnail, a
 * title, two content lines and a duration. Tile image size is computed once at construction.
 * bindData maps each list index to the tile at the same index and binds text, image and a click
 * that forwards the entry to the listener. Tiles beyond the list's length keep whatever they
 * showed before.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.home.listener.HomeColumnListener;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.List;
import app.common.util.DensityUtils;

/**
 * 视频栏目：最多展示四个视频项
 */
public class HomeVideoView2 extends LinearLayout {

    public View firstItem;
    public View secondItem;
    public View thirdItem;
    public View fourthItem;
    public HomeColumnListener listener;
    /**
     * Two tiles per row: screen width minus 30dp of side margins and one 5dp gap, halved. For
     * example, at 3 px per dp on a 1080 px screen, (1080 − 90 − 15) / 2 = 487 px, because integer
     * division drops the remainder.
     */
    public int itemWidth;
    public int itemHeight;

    public HomeVideoView2(Context context) {
        this(context, null);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.home_video_style2, this);
        firstItem = findViewById(R.id.item1);
        secondItem = findViewById(R.id.item2);
        thirdItem = findViewById(R.id.item3);
        fourthItem = findViewById(R.id.item4);

        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int horizontalMargin = DensityUtils.dp2px(getContext(), 30.0F);
        int interval = DensityUtils.dp2px(getContext(), 5);
        itemWidth = (screenWidth - horizontalMargin - interval) / 2;
        itemHeight = DensityUtils.dp2px(getContext(), 114);
    }

    public void bindData(List<ColumnData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Lets the loop address tiles by the same index as the data; four slots match the cap
        // below.
        View[] items = new View[4];
        items[0] = firstItem;
        items[1] = secondItem;
        items[2] = thirdItem;
        items[3] = fourthItem;

        List<ColumnData> list = data;
        // Capping at four keeps items[i] in range.
        if (data.size() > 4) {
            list = data.subList(0, 4);
        }

        for (int i = 0; i < list.size(); i++) {
            ColumnData item = list.get(i);
            // A null entry leaves its tile's old content and click unchanged.
            if (item == null) continue;

            View itemView = items[i];
            // All four tiles are searched with the same child ids, so one lookup pattern serves
            // each of them.
            RoundedImageView thumbImage = itemView.findViewById(R.id.iv_img);
            TextView titleText = itemView.findViewById(R.id.tv_title);
            TextView content1Text = itemView.findViewById(R.id.tv_content1);
            TextView content2Text = itemView.findViewById(R.id.tv_content2);
            TextView durationText = itemView.findViewById(R.id.tv_duration);

            // The click is set before info is checked, so the tile is clickable even when its info
            // is absent.
            setItemClick(itemView, item);

            ColumnInfo info = item.getInfo();
            if (info == null) return;

            titleText.setText(info.getField1());
            content1Text.setText(info.getField2());
            content2Text.setText(info.getField3());
            durationText.setText(info.getField4());

            // Every tile requests its image at the same precomputed width and height.
            String thumbUrl = buildThumbUrl(info.getThumb(), itemWidth, itemHeight);
            ImageLoader2.load(getContext(), thumbUrl, thumbImage, R.drawable.bg_img_default);
        }
    }

    private String buildThumbUrl(String thumb, int width, int height) {
        return ImageUrlBuilder.build(thumb, width, height, 1);
    }

    public void setListener(HomeColumnListener listener) {
        this.listener = listener;
    }

    /**
     * Each listener captures its own entry; rebinding replaces the tile's previous listener.
     */
    private void setItemClick(View view, ColumnData data) {
        view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onColumnClick(data);
                        }
                    }
                }
        );
    }
}
