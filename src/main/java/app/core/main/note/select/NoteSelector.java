/*
 * Opens NoteSelectActivity for a result. selectNotes and the two open overloads pick several
 * notes, and chooseNote picks a note or a book. The answer reaches the activity's onActivityResult
 * under the code given to startActivityForResult.
 */
package app.core.main.note.select;

import android.app.Activity;
import android.content.Intent;

import app.study.mobile.note.select.NoteSelectActivity;

/**
 * Starts the note choosers.
 */
public class NoteSelector {

    /** Chooses up to maxCount notes; the chooser answers the list request resultCode (requestCode is a single note's). */
    public static void selectNotes(Activity activity, Object folder, int requestCode, int resultCode, Object selected,
                                   int from, int maxCount) {
        Intent intent = new Intent(activity, NoteSelectActivity.class);
        // The chooser gets maxCount and resultCode as extras, and resultCode doubles as the
        // request code, so the list comes back under it, e.g. open(a, 1, 2, x) waits on code 2.
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("resultCode", resultCode);
        activity.startActivityForResult(intent, resultCode);
    }

    /** Chooses a note or a note book; the chooser answers the request code. */
    public static void chooseNote(Activity activity, Object folder, int from, Object selected, Object excluded,
                                  boolean showFolders, boolean showShared, boolean showPrivate, boolean multi,
                                  boolean showEmpty, Object title, boolean chooseBook, int requestCode) {
        Intent intent = new Intent(activity, NoteSelectActivity.class);
        // The chooser receives from and chooseBook as extras; its answer arrives under
        // requestCode.
        intent.putExtra("from", from);
        intent.putExtra("chooseBook", chooseBook);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Chooses notes for result selectRequest, with the items already chosen; noteRequest answers a single note. */
    public static void open(Activity activity, int noteRequest, int selectRequest, Object selected) {
        // Passes no folder, with maxCount 0 and from 0.
        selectNotes(activity, null, noteRequest, selectRequest, selected, 0, 0);
    }

    /** As open above, from the folder, telling the chooser where it was opened from. */
    public static void open(Activity activity, Object folder, int noteRequest, int selectRequest, Object selected, int from) {
        selectNotes(activity, folder, noteRequest, selectRequest, selected, from, 0);
    }
}
