/*
 * Declares the media side of the note editor on top of the NoteEditPresenter contract. It covers
 * starting a note's playback, controlling the player (start, stop, seek, toggle, loop, mute),
 * reading its state, path, title and binder, selecting items, and deleting a note's exception
 * data. Activity and Context arguments arrive as weak references.
 */
package app.recorder.notedetail.present;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

public interface MediaNotePresenter extends NoteEditPresenter {

    MediaPlayerService.PlayerBinder getMediaPlayerService();

    String getMediaPath();

    String getMediaTitle();

    boolean isMediaPlaying();

    boolean isMediaPrepared();

    void playNote(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay);

    void seekMediaPlayer(WeakReference<Activity> activity, int position);

    void setItemSelected(int position, boolean selected);

    void setMediaLooping(boolean looping);

    void setMediaMuted(boolean muted);

    void startMediaPlayer(WeakReference<Activity> activity);

    void stopMediaPlayer(WeakReference<Activity> activity);

    void deleteExceptionNote(WeakReference<Context> context, String noteId);

    void toggleMediaPlayback(WeakReference<Activity> activity, boolean play);

    /** The index of the item that plays. */
    int getCurrentIndex();
}
