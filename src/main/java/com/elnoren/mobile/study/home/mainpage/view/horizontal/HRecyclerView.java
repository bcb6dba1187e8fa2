/*
 * Builds a RecyclerView that always lays its items out in one horizontal row with no reversal, so
 * adapter position 0 sits at the start edge. HomeHorizontalView relies on this fixed
 * LinearLayoutManager when it casts the layout manager.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The horizontal strip inside a home column.
 */
public class HRecyclerView extends RecyclerView {

    /** LINEAR: items side by side; PAGE_SCALE: one item at a time, the one in focus described. */
    public enum Mode {
        LINEAR, PAGE_SCALE
    }

    public HRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
