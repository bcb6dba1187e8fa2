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
 * Model of a voice note: creates, loads, saves, uploads and shares it; tells its listener when the
 * playing item, page, time or list changes.
 */
public interface NoteModel {

    interface NoteListListener {
        void onItemSelected(int position);

        void onPageSelected(int position);

        void notifyDataSetChanged();

        void onTimeChanged(long time);
    }

    void createNoteWithFlag(Context context, String content, Boolean flag, String noteType, ModelCallbacks.NoteCallback<NoteInfo> callback);

    void updateNote(Context context, String noteId, String content, ModelCallbacks.NoteCallback<NoteInfo> callback);

    List<Map<String, Object>> getNoteList();

    void deleteNote(Activity activity, ModelCallbacks.ResultCallback<String> callback);

    int getNoteCount();

    List<VoiceNoteItem> getVoiceNoteItems();

    void fetchNoteData(Activity activity, ModelCallbacks.ResultCallback<String> callback);

    void clearNoteData();

    void openNoteById(Context context, String noteId, ModelCallbacks.NoteCallback<String> callback);

    void shareNoteDetails(Activity activity, String noteId, String title, String content, String imageUrl, String url,
                          SHARE_MEDIA platform, String userId, String userName, String noteType,
                          ModelCallbacks.NoteCallback<String> callback);

    void loadNoteById(long noteId, NoteListListener listener);

    void uploadNoteFile(Activity activity, ModelCallbacks.ResultCallback<JSONObject> callback);

    void uploadLocalImage(String localPath, ModelCallbacks.ResultCallback<String> callback);

    void handleNoteIntentForResult(Activity activity, Intent intent, int requestCode);

    void runJsCallback(String callbackName, String data, ModelCallbacks.ResultCallback<String> callback);

    void attachNoteContext(Context context);

    NoteInfo getNoteInfo();

    void setNoteInfo(NoteInfo noteInfo);

    void shareNote(Activity activity, AudioUploader uploader);

    void openNoteEditor(Activity activity);

    /** The coordinates of where the note was made. */
    String getGps();

    /** The id of the place where the note was made. */
    String getGeographyid();
}
