/*
 * Holds one eagerly created singleton with at most one callback, the last one set, plus an int
 * under the key guide in the note_float preferences. showGuide forwards to that callback, or does
 * nothing when none is set. The flag only ever moves from 0 to 1 here.
 */
package app.floating;

import android.content.Context;

/**
 * The guide of the floating recorder on the note editor: whether it was shown (kept across runs)
 * and the screen that shows it.
 */
public class NoteFloatManager {
    private static final NoteFloatManager INSTANCE = new NoteFloatManager();
    private static final String PREFS = "note_float";

    private NoteFloatCallback callback;

    /** The screen that shows the guide. */
    public interface NoteFloatCallback {
        void onShowGuide();
    }

    public static NoteFloatManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(NoteFloatCallback callback) {
        // The callback is held until it is replaced; passing null makes showGuide do nothing.
        this.callback = callback;
    }

    /** Asks the screen set to show the guide. */
    public void showGuide() {
        if (callback != null) {
            callback.onShowGuide();
        }
    }

    /** 0 while the guide was never shown, 1 after. */
    public int getGuideState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("guide", 0);
    }

    public void markGuideShown(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("guide", 1).apply();
    }
}
