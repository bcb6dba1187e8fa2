/*
 * Holds the root view of the header of a chat that shows a live stream, and nothing else.
 */
package app.core.mobile.chat.live;

import android.view.View;

/**
 * The header of a chat that shows a running live stream.
 */
public class LiveHeaderHolder {
    public final View itemView;

    public LiveHeaderHolder(View itemView) {
        this.itemView = itemView;
    }
}
