package app.common.recorder.note.view;

import com.selnevio.recordereditor.activity.view.INoteDetailView;

/**
 * The player screen of a note with media: shows the playing state, time and results.
 */
public interface MediaNoteView extends INoteDetailView {

    /** Shows whether the media at path could be played, with a message. */
    void showPlayResult(boolean success, String message, String path);

    void refreshPlayer();

    /** Shows the time text and position (milliseconds) of the media of noteId. */
    void updateProgress(long noteId, String time, int position);

    void onPlayComplete();

    void onPlayError();

    void updateMediaPath(String path);

    void updatePlayTime(long time);

    void onPlayStopped();

    void showDeleteResult(boolean success, String message);

    void onPlaybackToggling();
}
