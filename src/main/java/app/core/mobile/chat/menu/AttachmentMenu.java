/*
 * Plain holder that exposes the bar's three views twice: as container, textView and closeView, and
 * again as tipLayout, tipText and tipClose.
 */
package app.core.mobile.chat.menu;

import android.view.View;
import android.widget.TextView;

/**
 * The tip bar of a chat's running live streams: its container, text and close button.
 */
public class AttachmentMenu {
    public final View container;
    public final TextView textView;
    public final View closeView;

    public AttachmentMenu(View container, TextView textView, View closeView) {
        this.container = container;
        this.textView = textView;
        this.closeView = closeView;
        // The tip fields are not final, so reassigning one later separates it from its final twin.
        this.tipLayout = container;
        this.tipText = textView;
        this.tipClose = closeView;
    }

    /** The same bar under the names the class chat uses. */
    public View tipLayout;
    public TextView tipText;
    public View tipClose;
}
