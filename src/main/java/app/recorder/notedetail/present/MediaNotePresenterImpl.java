/*
 * Extends the note-editing presenter with audio playback. Each player request casts the shared
 * model to MediaModel and hands the work to it, and results go back to the view cast to
 * MediaNoteView. The presenter is both caller and listener: playNote and toggleMediaPlayback pass
 * this object to the model, so progress, completion, error and path events reach the
 * MediaPlayerListener methods and become view updates. One-off callbacks turn other model outcomes
 * into the matching view calls: initialization, seek stop, item selection and exception-data
 * deletion.
 */
package app.recorder.notedetail.present;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import app.recorder.notedetail.media.MediaPlayerListener;
import voicenote.controller.MediaModel;
import voicenote.controller.ModelCallbacks;
import voicenote.controller.NoteModel;
import app.common.recorder.note.view.MediaNoteView;

import java.lang.ref.WeakReference;

public class MediaNotePresenterImpl extends NoteEditPresenterImpl implements MediaNotePresenter, MediaPlayerListener {
    /**
     * The model must be a MediaModel and the view a MediaNoteView, because almost every method
     * casts them. With a plain NoteModel or view the ClassCastException comes on first use, not
     * here.
     */
    public MediaNotePresenterImpl(INoteDetailView iNoteDetailView, NoteModel noteModel) {
        super(iNoteDetailView, noteModel);
    }

    /**
     * Passes itself as the player listener, so later progress, completion, error and path events
     * arrive in the four listener methods below. The separate callback reports whether setup
     * succeeded, and both outcomes call onInitFinished before checkNeedMerge, differing only in
     * the flag.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void playNote(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay) {
        ((MediaModel) this.model).playNote(activity, noteInfo, autoPlay, this, new MediaModel.MediaPlayCallback() {
            @Override // voicenote.controller.MediaModel.MediaPlayCallback
            public void onSuccess(String contentJson, String title) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onInitFinished(true, title, contentJson);
                ((MediaNoteView) MediaNotePresenterImpl.this.view).checkNeedMerge();
            }

            @Override // voicenote.controller.MediaModel.MediaPlayCallback
            public void onError(String contentJson, String title) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onInitFinished(false, title, contentJson);
                ((MediaNoteView) MediaNotePresenterImpl.this.view).checkNeedMerge();
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setMediaMuted(boolean muted) {
        ((MediaModel) this.model).setMediaMuted(muted);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public String getMediaPath() {
        return ((MediaModel) this.model).getMediaPath();
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public boolean isMediaPlaying() {
        return ((MediaModel) this.model).isMediaPlaying();
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public boolean isMediaPrepared() {
        return ((MediaModel) this.model).isMediaPrepared();
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public MediaPlayerService.PlayerBinder getMediaPlayerService() {
        return ((MediaModel) this.model).getMediaPlayerService();
    }

    /**
     * Progress values reach the view unchanged; this presenter does no conversion.
     */
    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onProgress(long progress, String time, int position) {
        ((MediaNoteView) this.view).updateProgress(progress, time, position);
    }

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onComplete() {
        ((MediaNoteView) this.view).onPlayStopped();
    }

    /**
     * A player error only disables the play controls; no message is shown from here.
     */
    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onError() {
        ((MediaNoteView) this.view).disablePlayControls();
    }

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onPathChanged(String duration) {
        ((MediaNoteView) this.view).showDuration(duration);
    }

    /**
     * Uses the same listener shape as loadNoteById in the base class. The one difference is that
     * onTimeChanged here resumes playback at the reported time instead of ignoring it.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setItemSelected(int position, boolean selected) {
        ((MediaModel) this.model).setItemSelected(position, selected, new NoteModel.NoteListListener() {
            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onItemChanged(int itemPosition) {
                MediaNotePresenterImpl.this.view.setCurrentItem(itemPosition);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void scrollToItem(int itemPosition) {
                MediaNotePresenterImpl.this.view.showPage(itemPosition);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void notifyDataSetChanged() {
                MediaNotePresenterImpl.this.view.refreshView();
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onTimeChanged(long time) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).resumePlayAt(time);
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void stopMediaPlayer(WeakReference<Activity> activity) {
        ((MediaModel) this.model).stopMediaPlayer(activity);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setMediaLooping(boolean looping) {
        ((MediaModel) this.model).setMediaLooping(looping);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public String getMediaTitle() {
        return ((MediaModel) this.model).getMediaTitle();
    }

    /**
     * When the model calls onFinished, the view switches to its stopped state, the same as in
     * onComplete.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void seekMediaPlayer(WeakReference<Activity> activity, int position) {
        ((MediaModel) this.model).seekMediaPlayer(activity, position, new MediaModel.MediaStopCallback() {
            @Override // voicenote.controller.MediaModel.MediaStopCallback
            public void onFinished() {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onPlayStopped();
            }
        });
    }

    /**
     * The model answers with fixed result codes. The success code becomes a fixed success message
     * through showModifyResult, and any other text goes to showResult as is. Errors are split the
     * same way, with the error code mapped to a fixed failure message.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void deleteExceptionNote(WeakReference<Context> context, String noteId) {
        ((MediaModel) this.model).deleteExceptionNote(context, noteId, new ModelCallbacks.NoteCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(String result) {
                if ("deleteExceptionNoteDataSuccess".equals(result)) {
                    ((MediaNoteView) MediaNotePresenterImpl.this.view).showModifyResult(true, "删除异常数据成功");
                } else {
                    MediaNotePresenterImpl.this.view.showResult(true, result);
                }
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String error) {
                if ("deleteExceptionNoteDataError".equals(error)) {
                    ((MediaNoteView) MediaNotePresenterImpl.this.view).showModifyResult(false, "删除异常数据失败");
                } else {
                    MediaNotePresenterImpl.this.view.showResult(false, error);
                }
            }
        });
    }

    /**
     * The play view is reset before the model acts. This presenter is passed as listener, so
     * progress from the toggled playback reaches onProgress.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void toggleMediaPlayback(WeakReference<Activity> activity, boolean play) {
        ((MediaNoteView) this.view).resetPlayView();
        ((MediaModel) this.model).toggleMediaPlayback(activity, play, this);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void startMediaPlayer(WeakReference<Activity> activity) {
        ((MediaModel) this.model).startMediaPlayer(activity);
    }

    /**
     * Reads the base NoteModel without a cast; it gives the same value as getNoteCount.
     */
    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public int getCurrentIndex() {
        return this.model.getPlayingIndex();
    }
}
