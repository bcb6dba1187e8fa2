/*
 * Adds nothing to LinearLayout. Its only constructor takes an AttributeSet, the form Android calls
 * when it inflates a view from layout XML.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header above a note's rows: shown for notes that the user can't edit.
 */
public class NoteDetailHeaderView extends LinearLayout {

    public NoteDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
