/*
 * Declares the voice-note model the screens call. It loads a note into the state that getNoteInfo
 * and setNoteInfo hold, records and uploads audio and other files, takes images, finds the place,
 * and saves, deletes and shares. Its items are exposed both as VoiceNoteItems and as maps. During
 * playback, updatePlayingItem takes the progress and tells the NoteListListener which row to
 * redraw or scroll to, and getPlayingIndex reports the current row.
 */
package voicenote.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import app.recorder.upload.AudioUploader;

/**
 * Model of a voice note: records it, places it, picks and uploads its images and files, fetches,
 * saves, deletes and shares it; tells its listener which item plays as the recording goes on.
 */
public interface NoteModel {

    /**
     * The model's way back to the list: redraw one row, scroll to a row, redraw every row, or show
     * a new time.
     */
    interface NoteListListener {
        void onItemChanged(int position);

        void scrollToItem(int position);

        void notifyDataSetChanged();

        void onTimeChanged(long time);
    }

    /**
     * isLocal is a Boolean, so callers may pass null as well as true and false.
     */
    void fetchNoteById(Context context, String noteId, Boolean isLocal, String noteType, ModelCallbacks.NoteCallback<NoteInfo> callback);

    void fetchNoteByClass(Context context, String classId, String userId, ModelCallbacks.NoteCallback<NoteInfo> callback);

    List<Map<String, Object>> getItemMaps();

    /**
     * Both image pickers use ResultCallback, so the caller hears onStart before the String result
     * or the error.
     */
    void pickCameraImage(Activity activity, ModelCallbacks.ResultCallback<String> callback);

    int getPlayingIndex();

    List<VoiceNoteItem> getNoteItems();

    void pickGalleryImage(Activity activity, ModelCallbacks.ResultCallback<String> callback);

    void releaseReceiver();

    void deleteNote(Context context, String noteId, ModelCallbacks.NoteCallback<String> callback);

    void shareNote(Activity activity, String noteId, String noteTitle, String abstractStr, String attachUserId, String userName,
                   SHARE_MEDIA shareMedia, String shareUrl, String time, String noteType,
                   ModelCallbacks.NoteCallback<String> callback);

    void updatePlayingItem(long progress, NoteListListener listener);

    void registerVideoReceiver(Activity activity, ModelCallbacks.ResultCallback<JSONObject> callback);

    void uploadAudio(String path, ModelCallbacks.ResultCallback<String> callback);

    void onActivityResult(Activity activity, Intent intent, int requestCode);

    void uploadFileWithType(String path, String type, ModelCallbacks.ResultCallback<String> callback);

    void startLocating(Context context);

    void loadLastLocation(Context context);

    void saveNote(JSONObject noteBody, ModelCallbacks.ResultCallback<JSONObject> callback);

    NoteInfo getNoteInfo();

    void setNoteInfo(NoteInfo noteInfo);

    void startRecording(Activity activity, AudioUploader recorderListener);

    void stopRecording(Activity activity);

    /** The coordinates of where the note was made: longitude,latitude. */
    String getCoordinates();

    /** The place where the note was made: "p:province|c:city|a:district". */
    String getAddress();
}
