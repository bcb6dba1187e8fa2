/*
 * Contract for the model behind the drawing-note screen. It holds the pen, handwriting and eraser
 * settings, the list of draw actions and data units, the photo and background images, the voice
 * recording, and syncing the note to a class, and it creates, opens, restores, saves, shares and
 * discards the note. Work that completes later reports through a NoteCallback typed to its result:
 * a Bitmap for image loads, a String for saves, uploads and sync.
 */
package e.app.editor.contract.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.recorder.upload.AudioUploader;
import voicenote.controller.ModelCallbacks.NoteCallback;

/**
 * Model of a drawn note: its strokes, pictures and recording, the synced class it is shown in,
 * saving, restoring and sharing it.
 */
public interface DrawNoteModel {

    /**
     * Pen settings are set from a picker position through the set…Index methods and read back both
     * as that index and as the actual colour, width or size.
     */
    int getHandWritingColorIndex();

    void continueRecording(boolean hasAudioSegment);

    int getStrokeWidth();

    int getHandWritingWidthIndex();

    /**
     * The selection of a draw action is made by setSelectedActionIndex and removed by
     * clearSelectedAction.
     */
    boolean hasSelectedAction();

    boolean isSyncing();

    int getStrokeColorIndex();

    RecorderService.Status getRecorderStatus();

    int getStrokeColor();

    void clearSelectedAction();

    void endRecording();

    /**
     * startSync hands its String result to the callback, isSyncing and getSyncKey describe the
     * sync in progress, and stopSync ends it.
     */
    String getSyncKey();

    void stopSync(Context context);

    int getStrokeWidthIndex();

    int getEraserSizeIndex();

    File getPhotoFile();

    void createPhotoFile();

    void share(Activity activity, String title, String desc, SHARE_MEDIA type, String url, NoteCallback callback);

    String getGeographyInfo();

    String getGpsLocation();

    /**
     * The AudioUploader passed to openNote, createNote and restoreNote is the listener that the
     * note's recording upload reports its status to.
     */
    void openNote(Activity activity, String noteId, AudioUploader statusListener, NoteCallback<Boolean> callback);

    void discardNote(Activity activity);

    void unbindRecorderService(Activity activity);

    void stopRecordingOnExit(Activity activity);

    int getEraserSize();

    void setEraserSizeIndex(int position);

    void setStrokeColorIndex(int position);

    void setHandWritingColorIndex(int position);

    void setHandWritingWidthIndex(int position);

    void setStrokeWidthIndex(int position);

    void createNote(Activity activity, AudioUploader statusListener);

    void addDrawAction(Context context, Map map);

    void startSync(Context context, NoteCallback<String> callback);

    void setDataUnits(List<Map> dataUnits);

    void loadBackgroundImage(Context context, Intent intent, NoteCallback<Bitmap> callback);

    void downloadImage(Context context, String url, NoteCallback<Bitmap> callback);

    /**
     * Ties a finished recording file to the note under the given unionId.
     */
    void onAudioRecorded(Context context, String audioPath, String unionId);

    void setSelectedActionIndex(int index);

    void setTimeOffset(long offset);

    void setRecordPath(String path, String filename);

    String getNoteId();

    void saveAndUploadImage(Activity activity, Bitmap bitmap, NoteCallback<String> callback);

    List<Map> getDataUnits();

    void saveNote(Activity activity, NoteCallback<String> callback);

    void sendImageToClass(Context context, Bitmap bitmap, String uid, NoteCallback<String> callback);

    /**
     * Meant to be forwarded from the screen's own onActivityResult, so that picture results come
     * back as a Bitmap through the callback.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data, NoteCallback<Bitmap> callback);

    void saveDrawImage(Context context, Bitmap bitmap, int size, NoteCallback<String> callback);

    void scaleBitmap(Context context, Bitmap bitmap, int size, NoteCallback<Bitmap> callback);

    void addBrushAction(Context context, Map map, Bitmap bitmap);

    void restoreNote(Activity activity, AudioUploader listener, Map map);
}
