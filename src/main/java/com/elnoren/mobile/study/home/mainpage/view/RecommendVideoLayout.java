/*
 * Lays out a horizontal strip of video cards, each an inflated layout holding a rounded cover
 * image and a duration label. Sizes are computed once in the constructor. setImages clears the
 * strip, picks one card size from the count, and adds one card per video with spacing between
 * cards. It then loads each cover at that size and sets the card's duration. A null or empty list
 * hides the strip.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.makeramen.roundedimageview.RoundedImageView;

import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.List;
import app.common.util.DensityUtils;

/**
 * 推荐的视频
 */
public class RecommendVideoLayout extends LinearLayout {

    /**
     * Pixel sizes fixed at construction; this strip uses a 7.5dp gap and its own set of heights.
     */
    public int itemSpacing;
    public int fullItemWidth;
    public int halfItemWidth;
    public int thirdItemWidth;
    public int smallItemHeight;
    public int largeItemHeight;
    public int mediumItemHeight;
    public int cornerRadius;

    public RecommendVideoLayout(Context context) {
        this(context, null);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int screenWidth = DensityUtils.getScreenWidth(context);
        cornerRadius = DensityUtils.dp2px(context, 4);
        itemSpacing = DensityUtils.dp2px(context, 7.5f);
        smallItemHeight = DensityUtils.dp2px(context, 80);
        fullItemWidth = screenWidth - DensityUtils.dp2px(context, 30.0F);
        largeItemHeight = DensityUtils.dp2px(context, 165);
        // For example, at 2 px per dp on a 1080 px screen, the full width is 1020, the spacing is
        // 15, half is (1020 − 15) / 2 = 502 and a third is (1020 − 30) / 3 = 330.
        halfItemWidth = (fullItemWidth - itemSpacing) / 2;
        mediumItemHeight = DensityUtils.dp2px(context, 100);
        thirdItemWidth = (fullItemWidth - itemSpacing * 2) / 3;

    }

    public void setImages(List<RecommendVideo> videos) {
        if (videos == null || videos.isEmpty()) {
            // Hides the strip without removing old cards; a later non-empty call clears them
            // first.
            setVisibility(GONE);
            return;
        }
        // Clearing first keeps repeated calls from stacking cards.
        removeAllViews();
        int count = videos.size();
        int[] targetSize = measureItem(count);
        int width = targetSize[0];
        int height = targetSize[1];
        for (int i = 0; i < count; i++) {
            RecommendVideo video = videos.get(i);

            // Inflated with a null parent, so the XML root's layout params are ignored and the
            // params set below decide the card size.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_video_image, null);

            RoundedImageView imageView = itemView.findViewById(R.id.iv_video);
            TextView durationText = itemView.findViewById(R.id.tv_duration);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = height;
            // Only cards after the first get a left margin, so n cards use n − 1 gaps, which
            // matches the width formulas.
            params.leftMargin = i > 0 ? itemSpacing : 0;
            params.rightMargin = 0;
            itemView.setLayoutParams(params);
            addView(itemView);

            // The cover is requested at the card's full size.
            String inageUrl = buildThumbUrl(video.getImageUrl(), width, height);
            ImageLoader2.load(getContext(), inageUrl, imageView, R.drawable.bg_img_default);
            durationText.setText(video.getDuration());

        }
        // Restores visibility in case an earlier empty call hid the strip.
        setVisibility(VISIBLE);
    }

    /**
     * With no style parameter, a single video always takes full width by large height. Two get
     * half width by medium height, and three or more get third width by small height.
     */
    private int[] measureItem(int count) {
        if (count == 1) {
            return new int[]{fullItemWidth, largeItemHeight};
        } else if (count == 2) {
            return new int[]{halfItemWidth, mediumItemHeight};
        } else {
            return new int[]{thirdItemWidth, smallItemHeight};
        }
    }

    private String buildThumbUrl(String thumbUrl, int width, int height) {
        return ImageUrlBuilder.build(thumbUrl, width, height, 1);
    }

    /**
     * RoundedImageView takes corners in the order top-left, top-right, bottom-left, bottom-right.
     * Type 1 rounds all four corners. Type 2 rounds the left side of position 0 and the right side
     * of other positions. Any other type also rounds the left side of position 0, leaves position
     * 1 square and rounds the right side of later positions.
     */
    private void applyCorners(RoundedImageView imageView, int position, int type) {
        if (type == 1) {
            imageView.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        } else if (type == 2) {
            if (position == 0) {
                imageView.setCornerRadius(cornerRadius, 0f, cornerRadius, 0f);
            } else {
                imageView.setCornerRadius(0f, cornerRadius, 0f, cornerRadius);
            }
        } else {
            if (position == 0) {
                imageView.setCornerRadius(cornerRadius, 0f, cornerRadius, 0f);
            } else if (position == 1) {
                imageView.setCornerRadius(0f, 0f, 0f, 0f);
            } else {
                imageView.setCornerRadius(0f, cornerRadius, 0f, cornerRadius);
            }
        }
    }

}
