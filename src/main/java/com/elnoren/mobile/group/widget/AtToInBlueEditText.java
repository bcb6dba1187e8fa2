/*
 * Adds no behaviour to EditText; the two constructors serve creation from code and inflation from
 * XML.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the topic and notice editors, where @-mentions are typed.
 */
public class AtToInBlueEditText extends EditText {

    public AtToInBlueEditText(Context context) {
        super(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
