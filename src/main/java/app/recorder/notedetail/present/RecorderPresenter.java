/*
 * Declares the controls and queries of an audio recording presenter. Lifecycle calls come in two
 * forms, a plain one and one taking an Activity: start, pause, resume, stop, cancel and finish.
 * Next to these are calls for binding, starting and unbinding a recording service through a
 * Context. Other groups cover sharing through an AudioUploader or a share platform, saving and
 * setting cover bitmaps, playing files, hooks for recording events, and getters for recording
 * parameters, state and the produced file.
 */
package app.recorder.notedetail.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.recorder.upload.AudioUploader;

import java.io.File;
import java.util.Map;

public interface RecorderPresenter {

    void startRecord();

    void setRecordMode(int i);

    void onRecordResult(int i, int i2, Intent intent);

    void seekRecord(long j);

    void startRecordFor(Activity activity);

    void shareBitmap(Activity activity, Bitmap bitmap);

    void shareWith(Activity activity, AudioUploader audioUploader);

    void shareWithParams(Activity activity, AudioUploader audioUploader, Map map);

    void shareText(Activity activity, String str, AudioUploader audioUploader);

    void shareMedia(Activity activity, String str, String str2, SHARE_MEDIA share_media, String str3);

    void bindRecordService(Context context);

    void startRecordService(Context context, Intent intent);

    void saveBitmapWithQuality(Context context, Bitmap bitmap, int i);

    void saveBitmapAs(Context context, Bitmap bitmap, String str);

    void playFile(Context context, String str);

    void playFileWithTitle(Context context, String str, String str2);

    void openWithParams(Context context, Map map);

    void openWithParamsAndBitmap(Context context, Map map, Bitmap bitmap);

    void setCoverBitmap(Bitmap bitmap);

    void setCoverBitmapOptions(Bitmap bitmap, boolean z, int i);

    void setCoverPath(String str);

    void setRecording(boolean z);

    void setRecordingFlags(boolean z, boolean z2);

    int getRecordDuration();

    void setDuration(int i);

    void stopRecordFor(Activity activity);

    void unbindRecordService(Context context);

    void pauseRecord();

    void pauseRecordFor(Activity activity);

    void setPosition(int i);

    void resumeRecord();

    void resumeRecordFor(Activity activity);

    void setVolume(int i);

    /**
     * State is exposed both as an int here and as a RecorderService.Status from getRecordStatus.
     */
    int getRecordState();

    void cancelRecordFor(Activity activity);

    void setState(int i);

    void releaseRecorder();

    void finishRecordFor(Activity activity);

    void setLimit(int i);

    /**
     * The notify hooks take no arguments, so each call reports only which recording event
     * happened.
     */
    void notifyRecordStart();

    void notifyRecordStop();

    void notifyRecordPause();

    void notifyRecordResume();

    void notifyRecordError();

    int getMaxDuration();

    int getCurrentPosition();

    int getSampleRate();

    boolean isRecording();

    boolean isPaused();

    int getBitRate();

    RecorderService.Status getRecordStatus();

    int getChannelCount();

    void clearRecordCache();

    void deleteRecordFile();

    String getFilePath();

    int getFileSize();

    int getFileType();

    File getRecordFile();
}
