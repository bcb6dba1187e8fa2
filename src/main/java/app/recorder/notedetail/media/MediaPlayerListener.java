package app.recorder.notedetail.media;

/**
 * Told how the playing of a note's media goes.
 */
public interface MediaPlayerListener {

    /** The media of noteId plays at the time text, position in milliseconds. */
    void onProgress(long noteId, String time, int position);

    void onComplete();

    void onError();

    /** The media now plays from path. */
    void onPathChanged(String path);
}
