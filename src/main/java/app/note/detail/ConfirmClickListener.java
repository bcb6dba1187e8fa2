package app.note.detail;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final NoteDetailFragment fragment;

    public ConfirmClickListener(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the delete dialog deletes the note, whichever button index is reported.
        NoteDetailFragment.resetAndReload(fragment);
    }
}
