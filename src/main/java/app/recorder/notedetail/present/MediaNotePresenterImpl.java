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
    public MediaNotePresenterImpl(INoteDetailView iNoteDetailView, NoteModel noteModel) {
        super(iNoteDetailView, noteModel);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void playNote(WeakReference<Activity> weakReference, NoteInfo noteInfo, boolean z) {
        ((MediaModel) this.model).playNote(weakReference, noteInfo, z, this, new MediaModel.MediaPlayCallback() {
            @Override // voicenote.controller.MediaModel.MediaPlayCallback
            public void onSuccess(String str, String str2) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onInitFinished(true, str2, str);
                ((MediaNoteView) MediaNotePresenterImpl.this.view).checkNeedMerge();
            }

            @Override // voicenote.controller.MediaModel.MediaPlayCallback
            public void onError(String str, String str2) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onInitFinished(false, str2, str);
                ((MediaNoteView) MediaNotePresenterImpl.this.view).checkNeedMerge();
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setMediaMuted(boolean z) {
        ((MediaModel) this.model).setMediaMuted(z);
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

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onProgress(long j, String str, int i) {
        ((MediaNoteView) this.view).updateProgress(j, str, i);
    }

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onComplete() {
        ((MediaNoteView) this.view).onPlayStopped();
    }

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onError() {
        ((MediaNoteView) this.view).disablePlayControls();
    }

    @Override // app.recorder.notedetail.media.MediaPlayerListener
    public void onPathChanged(String str) {
        ((MediaNoteView) this.view).showDuration(str);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setItemSelected(int i, boolean z) {
        ((MediaModel) this.model).setItemSelected(i, z, new NoteModel.NoteListListener() {
            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onItemChanged(int i2) {
                MediaNotePresenterImpl.this.view.setCurrentItem(i2);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void scrollToItem(int i2) {
                MediaNotePresenterImpl.this.view.showPage(i2);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void notifyDataSetChanged() {
                MediaNotePresenterImpl.this.view.refreshView();
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onTimeChanged(long j) {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).resumePlayAt(j);
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void stopMediaPlayer(WeakReference<Activity> weakReference) {
        ((MediaModel) this.model).stopMediaPlayer(weakReference);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void setMediaLooping(boolean z) {
        ((MediaModel) this.model).setMediaLooping(z);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public String getMediaTitle() {
        return ((MediaModel) this.model).getMediaTitle();
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void seekMediaPlayer(WeakReference<Activity> weakReference, int i) {
        ((MediaModel) this.model).seekMediaPlayer(weakReference, i, new MediaModel.MediaStopCallback() {
            @Override // voicenote.controller.MediaModel.MediaStopCallback
            public void onFinished() {
                ((MediaNoteView) MediaNotePresenterImpl.this.view).onPlayStopped();
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void deleteExceptionNote(WeakReference<Context> weakReference, String str) {
        ((MediaModel) this.model).deleteExceptionNote(weakReference, str, new ModelCallbacks.NoteCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(String str2) {
                if ("deleteExceptionNoteDataSuccess".equals(str2)) {
                    ((MediaNoteView) MediaNotePresenterImpl.this.view).showModifyResult(true, "删除异常数据成功");
                } else {
                    MediaNotePresenterImpl.this.view.showResult(true, str2);
                }
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String str2) {
                if ("deleteExceptionNoteDataError".equals(str2)) {
                    ((MediaNoteView) MediaNotePresenterImpl.this.view).showModifyResult(false, "删除异常数据失败");
                } else {
                    MediaNotePresenterImpl.this.view.showResult(false, str2);
                }
            }
        });
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void toggleMediaPlayback(WeakReference<Activity> weakReference, boolean z) {
        ((MediaNoteView) this.view).resetPlayView();
        ((MediaModel) this.model).toggleMediaPlayback(weakReference, z, this);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public void startMediaPlayer(WeakReference<Activity> weakReference) {
        ((MediaModel) this.model).startMediaPlayer(weakReference);
    }

    @Override // app.recorder.notedetail.present.MediaNotePresenter
    public int getCurrentIndex() {
        return this.model.getPlayingIndex();
    }
}
