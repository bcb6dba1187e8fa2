/*
 * Sets out what a host gives the interaction fragments: a shared message bundle they can read and
 * replace, and the notes they selected.
 */
package app.sync.ui;

import android.os.Bundle;

import java.util.List;

/**
 * The panel of the synced class that hosts the interaction fragments.
 */
public interface InteractPanel {

    /** Keeps the session's keys and the last published question for the hosted fragments. */
    interface InteractHost {

        Bundle getMessage();

        void updateMessage(Bundle data);

        /** Hands on the voice notes checked in the feed. */
        void onNotesSelected(List selectedNotes);
    }
}
