/*
 * Lists the calls a note's player screen receives from its presenter: whether the note could be
 * loaded, the media's length once ready, the playing position as it moves, play and stop changes,
 * and whether a broken note's data could be deleted. Times are in milliseconds.
 */
package app.common.recorder.note.view;

import com.selnevio.recordereditor.activity.view.INoteDetailView;

/**
 * The player screen of a note with media: shows the playing state, time and results.
 */
public interface MediaNoteView extends INoteDetailView {

    /** Whether the note's content could be read for playing: its title and content. */
    void onInitFinished(boolean hasInit, String title, String contentJson);

    /** Offers to merge the recording again when its segments were never merged. */
    void checkNeedMerge();

    /** Shows the playing position: progress and position in milliseconds, timeValue as text. */
    void updateProgress(long progress, String timeValue, int position);

    /** The media is ready to play; timeString is its length, as "HH:mm:ss". */
    void showDuration(String timeString);

    void resetPlayView();

    void disablePlayControls();

    /** Plays on from time (milliseconds), shortly after a seek. */
    void resumePlayAt(long time);

    void onPlayStopped();

    /** Whether the note's broken data could be deleted, with a message. */
    void showModifyResult(boolean isSuccess, String errMsg);
}
