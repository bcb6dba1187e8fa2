/*
 * The setters store the options, the selection and the listener, and show builds a fresh
 * single-choice AlertDialog from them on each call. A tap dismisses the dialog and reports the
 * picked index and text. Every dismissal, whether or not a row was picked, also calls onDismiss.
 */
package app.mobile.main.classmanage.picker;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * Picks a score from a list of options; the option picked goes to the listener.
 */
public class ScorePickerPopup {

    public interface OnScorePickedListener {
        void onPicked(int index, String option);

        void onDismiss();
    }

    private final Context context;
    private List<String> options;
    private int selection;
    private int visibleCount;
    private OnScorePickedListener listener;

    public ScorePickerPopup(Context context) {
        this.context = context;
    }

    /** How many options show at once. */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setSelection(int selection) {
        // A selection of -1 shows the list with no row checked.
        this.selection = selection;
    }

    public void setListener(OnScorePickedListener listener) {
        this.listener = listener;
    }

    /**
     * options must be set before show, because the list is converted to an array without a null
     * check.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(options.toArray(new String[0]), selection, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        // The index maps straight into options; for example, index 2 of [A, B, C]
                        // reports C.
                        listener.onPicked(which, options.get(which));
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                })
                .show();
    }
}
