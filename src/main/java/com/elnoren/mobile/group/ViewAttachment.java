/*
 * Extends FrameLayout so a topic screen can show an attachment, and turns Android's long-click
 * callback into the narrower ContentLongClickListener callback. The two-argument constructor is
 * the one used when the view is inflated from XML.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An attachment as a topic screen shows it; tells its listener when its content is pressed long.
 */
public class ViewAttachment extends FrameLayout {

    /** Told of a long press on the attachment's content. */
    public interface ContentLongClickListener {
        void onContentLongClick();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnContentLongClickListener(final ContentLongClickListener listener) {
        // Passing null clears the long-click listener. Otherwise the lambda returns true, which
        // tells Android the long press was handled, so no ordinary click follows it.
        setOnLongClickListener(listener == null ? null : v -> {
            listener.onContentLongClick();
            return true;
        });
    }
}
