/*
 * Adds nothing to RecyclerView. Its only constructor takes an AttributeSet, so it is built by
 * layout inflation.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of a note's detail screen: the note's rows and its replies.
 */
public class PowerfulRecyclerView extends RecyclerView {

    public PowerfulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
