/*
 * Hides the reply panel view on back; the view stays in place and can be made visible again.
 */
package app.note.detail;

import android.view.View;

/**
 * The reply panel over a note: a tap on its shade closes it, as back does.
 */
public class NoteDetailHelper {
    private final View panel;

    public NoteDetailHelper(View panel) {
        this.panel = panel;
    }

    public void onBackPressed() {
        panel.setVisibility(View.GONE);
    }
}
