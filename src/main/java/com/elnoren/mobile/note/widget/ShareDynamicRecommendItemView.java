/*
 * setData clears and refills a vertical column of TextViews, one per DynamicDataInfo. Each line's
 * title comes from the entry's note, or else its topic. The listener is read at click time, so it
 * can be set after the data.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommendList;

/**
 * The entries a feed row recommends, one title a line; a click on a line tells the listener.
 */
public class ShareDynamicRecommendItemView extends LinearLayout {
    private RecommendListener listener;

    public interface RecommendListener {
        void onRecommendClick(DynamicDataInfo info);
    }

    public ShareDynamicRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRecommendListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void setData(DynamicRecommendList recommends) {
        removeAllViews();
        // A null list leaves the view empty, because the old lines were already removed.
        // recommends itself must not be null.
        if (recommends.getList() == null) {
            return;
        }
        for (final DynamicDataInfo info : recommends.getList()) {
            TextView line = new TextView(getContext());
            // The note is used before the topic. An entry with neither still adds an empty line
            // that can be clicked.
            if (info.getNote() != null) {
                line.setText(info.getNote().getTitle());
            } else if (info.getTopic() != null) {
                line.setText(info.getTopic().getTitle());
            }
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each line captures its own info, so a click reports the entry that line
                    // shows.
                    if (listener != null) {
                        listener.onRecommendClick(info);
                    }
                }
            });
            addView(line);
        }
    }
}
