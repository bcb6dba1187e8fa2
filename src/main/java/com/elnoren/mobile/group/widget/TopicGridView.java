/*
 * Lays out a four-column grid whose cells come from an Adapter, followed by one trailing add cell.
 * setAdpter stores the adapter and rebuilds at once, and notifyDataSetChanged must be called again
 * whenever the adapter's data changes, because cells are built only on those two calls. Each cell
 * captures its index when it is built. Clicks and long clicks go to whichever listeners are set at
 * the moment of the click, so listeners may be set before or after the cells exist.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * The image grid of the topic editor: the adapter's cells, four a row, and an add cell after
 * them; clicks and long clicks report the cell's index (the add cell's is the adapter's count).
 */
public class TopicGridView extends GridLayout {
    private Adapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface Adapter {
        int getCount();

        /**
         * Always called with a null view, so the adapter must create a new cell each time; no cell
         * is reused.
         */
        View getView(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int idx);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int idx);
    }

    public TopicGridView(Context context) {
        this(context, null);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four columns are fixed here; with each cell a fifth of the screen width, a full row
        // takes four fifths of the width.
        setColumnCount(4);
    }

    public void setAdpter(Adapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /** Builds the cells again from the adapter. */
    public void notifyDataSetChanged() {
        // Drops every old cell first, so repeated calls never duplicate cells; with no adapter the
        // grid stays empty, without even the add cell.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addCell(adapter.getView(null, i), i);
        }
        ImageView add = new ImageView(getContext());
        add.setImageResource(R.drawable.ic_topic_image_add);
        // The add cell gets index count, one past the last adapter cell; e.g. with 3 images,
        // clicks report 0, 1 and 2, and the add cell reports 3.
        addCell(add, count);
    }

    private void addCell(final View cell, final int idx) {
        // Cells are square, a fifth of the screen width in pixels; e.g. a 1080 px wide screen
        // gives 216 px cells, so four columns use 864 px.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        LayoutParams params = new LayoutParams();
        params.width = size;
        params.height = size;
        addView(cell, params);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, idx);
                }
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a long-click listener this returns false, so the event is not consumed;
                // otherwise the listener's answer decides.
                return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(v, idx);
            }
        });
    }
}
