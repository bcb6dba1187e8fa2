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

    void playNote(WeakReference<Activity> weakReference, NoteInfo noteInfo, boolean z);

    void seekMediaPlayer(WeakReference<Activity> weakReference, int i);

    void setItemSelected(int i, boolean z);

    void setMediaLooping(boolean z);

    void setMediaMuted(boolean z);

    void startMediaPlayer(WeakReference<Activity> weakReference);

    void stopMediaPlayer(WeakReference<Activity> weakReference);

    void deleteExceptionNote(WeakReference<Context> weakReference, String str);

    void toggleMediaPlayback(WeakReference<Activity> weakReference, boolean z);

    /** The index of the item that plays. */
    int getCurrentIndex();
}
