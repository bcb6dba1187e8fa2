/*
 * Builds its spinner and text in code, spinner first, and reports whether either has something to
 * show.
 */
package app.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer of a reply list: a text ("that's all") and a spinner while more replies load. It
 * shows while it has a text or loads.
 */
public class CommentBar extends LinearLayout {
    private final TextView footerText;
    private final ProgressBar loadingView;

    /**
     * The two-argument constructor lets the bar be inflated from layout XML; the spinner starts
     * hidden.
     */
    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView);
        footerText = new TextView(context);
        addView(footerText);
        setLoadingVisible(false);
    }

    public void setFooterText(String text) {
        footerText.setText(text);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Whether the footer has something to show: a text or the spinner. */
    public boolean isFooterShown() {
        // Looks only at the two children, not at the bar's own visibility: empty text with the
        // spinner gone gives false.
        return footerText.length() > 0 || loadingView.getVisibility() == View.VISIBLE;
    }
}
