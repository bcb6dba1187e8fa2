/*
 * Feeds a ListView with one TextView per chapter from the list it was given, held by reference
 * rather than copied. setEditMode and setSortMode only change how getView draws rows and do not
 * notify the list, so the caller refreshes it afterwards.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a chapter tree, each indented by its layer. In edit mode the rows can be dragged;
 * sort mode 1 lists the top chapters only, so nothing is indented.
 */
public class ChapterAdapter extends BaseAdapter {
    private final Context context;
    private final List<Chapter> chapters;
    private boolean editMode;
    private int sortMode;

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return chapters.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView; otherwise a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Chapter chapter = getItem(position);
        // Example: layer 3 gives (3 - 1) * 48 = 96, so the left padding is 32 + 96 = 128 pixels;
        // sort mode 1 drops the indent.
        int indent = sortMode == 1 ? 0 : (chapter.getLayer() - 1) * 48;
        view.setPadding(32 + indent, 32, 32, 32);
        // A null label adds nothing; label "1.2" with name "Intro" reads "1.2 Intro".
        String label = chapter.getLabel() == null ? "" : chapter.getLabel() + " ";
        // Edit mode puts a handle mark in front of the text.
        view.setText(editMode ? "\u2261 " + label + chapter.getName() : label + chapter.getName());
        return view;
    }
}
