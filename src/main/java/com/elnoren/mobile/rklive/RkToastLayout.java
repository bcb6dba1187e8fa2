/*
 * Centred overlay of two white text rows on a translucent dark background. setActionText sets the
 * action's label and picks the action code from the same resource id. A click on the action
 * reports that code to the listener. setMessage and setMessageText change only the message and
 * leave the code as it was.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The prompt over the live class's document: a message and one action. The action follows its
 * text: "Go on" resumes (2), "Close" leaves the screen (3), any other reloads (1).
 */
public class RkToastLayout extends LinearLayout {

    /** Told which action the viewer took. */
    public interface ToastListener {
        void onRetryAction(int action);
    }

    private final TextView messageView;
    private final TextView actionView;
    private ToastListener listener;
    /**
     * Code reported on click; it stays 1 until setActionText is called.
     */
    private int action = 1;

    public RkToastLayout(Context context) {
        this(context, null);
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        addView(messageView);
        actionView = new TextView(context);
        actionView.setTextColor(0xFFFFFFFF);
        actionView.setOnClickListener(v -> {
            // The code is read at click time, so the latest setActionText decides it.
            if (listener != null) listener.onRetryAction(action);
        });
        addView(actionView);
    }

    public void setToastListener(ToastListener listener) {
        this.listener = listener;
    }

    public RkToastLayout setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public RkToastLayout setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    public RkToastLayout setActionText(int resId) {
        actionView.setText(resId);
        // The code follows the resource id, not the text shown. For example, R.string.cc_go_on
        // gives 2, R.string.comment_closed gives 3, and any other id gives 1.
        action = resId == R.string.cc_go_on ? 2 : resId == R.string.comment_closed ? 3 : 1;
        return this;
    }
}
