/*
 * Receives progress, completion, errors and readiness while a note's media plays.
 */
package app.recorder.notedetail.media;

/**
 * Told how the playing of a note's media goes.
 */
public interface MediaPlayerListener {

    /** The media plays at progress (milliseconds), time as text, position in milliseconds. */
    void onProgress(long progress, String time, int position);

    void onComplete();

    void onError();

    /** The media is ready to play; duration is its length as "HH:mm:ss". */
    void onPathChanged(String duration);
}
