/*
 * Keeps a shared list of popup windows. Each register first drops every other kept popup that is
 * no longer showing, then adds the new one if absent.
 */
package app.main.widget.popup;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the popups that screens show.
 */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();
    private final List<PopupWindow> popups = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void register(PopupWindow popup) {
        Iterator<PopupWindow> it = popups.iterator();
        while (it.hasNext()) {
            PopupWindow kept = it.next();
            // The popup being registered is spared even when it is not showing, so it can be
            // registered before it is shown.
            if (kept != popup && !kept.isShowing()) {
                it.remove();
            }
        }
        // Registering the same popup twice keeps a single entry.
        if (!popups.contains(popup)) {
            popups.add(popup);
        }
    }

}
