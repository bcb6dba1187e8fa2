/*
 * Groups the two callback shapes the note models use. NoteCallback gives either one result or an
 * error message, and ResultCallback also calls onStart before either.
 */
package voicenote.controller;

/**
 * The callbacks of the note model's requests.
 */
public interface ModelCallbacks {

    /** Told the note or the error message. */
    interface NoteCallback<T> {
        void onSuccess(T result);

        void onError(String error);
    }

    /** Told when a request starts, then its answer or the error message. */
    interface ResultCallback<T> {
        void onStart();

        void onSuccess(T result);

        void onError(String error);
    }
}
