/*
 * Lays out a horizontal strip of rounded thumbnails from a list of URLs and picks one size for all
 * of them based on the count. Sizes are precomputed in the constructor from the screen width.
 * setImages clears the strip, asks measureItem for a width and height, adds one image view per URL
 * with spacing between them, and loads each image scaled to that size. A null or empty list hides
 * the strip instead.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.List;

/**
 * 推荐的图片
 */
public class RecommendImageLayout extends LinearLayout {

    /**
     * All of these sizes are in pixels and are computed once in the constructor.
     */
    public int itemSpacing;
    public int fullItemWidth;
    public int halfItemWidth;
    public int thirdItemWidth;
    public int smallItemHeight;
    public int largeItemHeight;
    public int mediumItemHeight;
    public int cornerRadius;

    public RecommendImageLayout(Context context) {
        this(context, null);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int screenWidth = DensityUtils.getScreenWidth(context);
        cornerRadius = DensityUtils.dp2px(context, 4);
        itemSpacing = DensityUtils.dp2px(context, 4.5f);
        smallItemHeight = DensityUtils.dp2px(context, 75);
        fullItemWidth = screenWidth - DensityUtils.dp2px(context, 30.0F);
        largeItemHeight = DensityUtils.dp2px(context, 180.5f);
        // Half width fits two across with one gap, and third width fits three with two gaps. For
        // example, at 2 px per dp on a 1080 px screen, the full width is 1020, the spacing is 9,
        // half is (1020 − 9) / 2 = 505 and a third is (1020 − 18) / 3 = 334.
        halfItemWidth = (fullItemWidth - itemSpacing) / 2;
        mediumItemHeight = DensityUtils.dp2px(context, 114);
        thirdItemWidth = (fullItemWidth - itemSpacing * 2) / 3;

    }

    /** As setImages(thumbUrls, specialStyle), with no special style. */
    public void setImages(List<String> thumbUrls) {
        setImages(thumbUrls, null);
    }

    public void setImages(List<String> thumbUrls, String specialStyle) {
        if (thumbUrls == null || thumbUrls.isEmpty()) {
            // Hides the strip without removing old children; a later non-empty call clears them
            // first.
            setVisibility(GONE);
            return;
        }
        // Clearing first keeps repeated calls from stacking images.
        removeAllViews();
        int count = thumbUrls.size();
        int[] targetSize = measureItem(count, specialStyle);
        int width = targetSize[0];
        int height = targetSize[1];
        for (int i = 0; i < count; i++) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = height;

            // Only images after the first get a left margin, so n images use n − 1 gaps, which
            // matches the gap counts in the width formulas.
            params.leftMargin = i > 0 ? itemSpacing : 0;
            params.rightMargin = 0;
            imageView.setLayoutParams(params);
            addView(imageView);

            // Each image is requested at its slot's pixel size.
            String thumbUrl = buildThumbUrl(thumbUrls.get(i), width, height);
            ImageLoader2.load(getContext(), thumbUrl, imageView, R.drawable.bg_img_default);
        }
        // Restores visibility in case an earlier empty call hid the strip.
        setVisibility(VISIBLE);
    }

    /**
     * The style matters only when there is a single image: PIC1_BIG gives full width by large
     * height, and anything else, including null, gives half width by medium height. Two images get
     * half width by medium height, and any other count gets third width by small height.
     */
    private int[] measureItem(int count, String specialStyle) {
        if (count == 1) {
            if ("PIC1_BIG".equals(specialStyle)) {
                return new int[]{fullItemWidth, largeItemHeight};
            } else {
                return new int[]{halfItemWidth, mediumItemHeight};
            }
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
