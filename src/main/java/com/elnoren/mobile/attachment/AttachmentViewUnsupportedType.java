/*
 * A placeholder card showing one line of text that says the attachment can't be shown; it binds
 * nothing from the attachment, because bindData stays empty.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Stands in a list for an attachment of a kind this version can't show.
 */
public class AttachmentViewUnsupportedType extends AttachmentView {

    public AttachmentViewUnsupportedType(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.attachment_unsupported);
        addView(text);
    }
}
