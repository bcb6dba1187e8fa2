/*
 * setImages rebuilds the grid on every call. It gathers image URLs and then video cover URLs into
 * one list, adds a square CENTER_CROP ImageView for each, and starts a Glide load into it. Every
 * cell's long press reads callbacks when it fires, so callbacks can be set before or after
 * setImages.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a list row, three a line: the topic's images, then its video covers; a long
 * press tells the callbacks.
 */
public class ShareDynamicItemImageLayout extends GridLayout {
    private OnOperateItemCallbacks callbacks;

    public interface OnOperateItemCallbacks {
        boolean onItemLongClick();
    }

    public ShareDynamicItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With each cell a quarter of the screen wide, three columns take 75% of the width. On a
        // 1080px screen that is 3 × 270 = 810px, plus a 108px indent when asked.
        setColumnCount(3);
    }

    public void setOnOperateItemCallbacks(OnOperateItemCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Shows the images and the covers of the video attachments; indent leaves a margin on the left. */
    public void setImages(List<TopicImage> images, ArrayList<Attachment> videos, boolean indent) {
        // Drops the previous cells, so calling setImages again replaces them rather than adding to
        // them.
        removeAllViews();
        // The indent is a tenth of the screen width, e.g. 108px at 1080px. Either way, top, right
        // and bottom padding become 0, overriding XML padding.
        setPadding(indent ? getResources().getDisplayMetrics().widthPixels / 10 : 0, 0, 0, 0);
        List<String> urls = new ArrayList<>();
        if (images != null) {
            for (TopicImage image : images) {
                urls.add(image.getLitimg());
            }
        }
        if (videos != null) {
            for (Attachment video : videos) {
                // A video without att_video adds null instead of being skipped, so every video
                // still gets a cell in order.
                urls.add(video.getAtt_video() == null ? null : video.getAtt_video().getCoverUrl());
            }
        }
        // Uses screen width, not this view's width, so cells stay 1/4 of the screen whatever the
        // parent's size.
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        for (String url : urls) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(view, params);
            Glide.with(getContext()).load(url).into(view);
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no callbacks the long press returns false and the event is not
                    // consumed.
                    return callbacks != null && callbacks.onItemLongClick();
                }
            });
        }
    }
}
