/*
 * Extends NoteModel with the media side of a note. playNote prepares a note's audio or video and
 * reports through MediaPlayCallback, while the start, stop, seek, toggle, loop and mute calls act
 * on the player that getMediaPlayerService exposes. Methods that touch the screen take the
 * activity as a WeakReference, which does not keep the activity alive.
 */
package voicenote.controller;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

import app.recorder.notedetail.media.MediaPlayerListener;

/**
 * Model of a note with media: plays, seeks, loops and mutes its audio or video in step with its items.
 */
public interface MediaModel extends NoteModel {

    /** Told whether the media of a note could be played: the note's content and its title. */
    interface MediaPlayCallback {
        void onSuccess(String contentJson, String title);

        void onError(String contentJson, String title);
    }

    /** Told when the player has stopped. */
    interface MediaStopCallback {
        void onFinished();
    }

    /**
     * The listener for player events and the callback for the outcome are passed separately. Both
     * callback methods receive the note's content and title.
     */
    void playNote(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay, MediaPlayerListener listener,
                  MediaPlayCallback callback);

    void setMediaMuted(boolean muted);

    String getMediaPath();

    boolean isMediaPlaying();

    boolean isMediaPrepared();

    MediaPlayerService.PlayerBinder getMediaPlayerService();

    void setItemSelected(int position, boolean selected, NoteListListener listener);

    void stopMediaPlayer(WeakReference<Activity> activity);

    void setMediaLooping(boolean looping);

    String getMediaTitle();

    void seekMediaPlayer(WeakReference<Activity> activity, int position, MediaStopCallback callback);

    void deleteExceptionNote(WeakReference<Context> context, String noteId, ModelCallbacks.NoteCallback<String> callback);

    void toggleMediaPlayback(WeakReference<Activity> activity, boolean play, MediaPlayerListener listener);

    void startMediaPlayer(WeakReference<Activity> activity);
}
