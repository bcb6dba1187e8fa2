package app.recorder.notedetail.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.recorder.upload.AudioUploader;

import java.util.List;
import java.util.Map;

public interface NoteEditPresenter {

    void attachNoteContext(Context context);

    void clearNoteData();

    void createNote(Context context, String str, String str2);

    void createNoteWithFlag(Context context, String str, Boolean bool, String str2);

    void deleteNoteFor(Activity activity);

    void drawFontSetting(View view);

    void drawTogglePanel(View view);

    void fetchNoteData(Activity activity);

    List<Map<String, Object>> getNoteList();

    VoiceNoteItem getNoteItem(int i);

    int getNoteCount();

    List<VoiceNoteItem> getVoiceNoteItems();

    void handleNoteContextIntent(Context context, Intent intent);

    void handleNoteIntent(Activity activity, Intent intent);

    void handleNoteIntentForResult(Activity activity, Intent intent, int i);

    void loadNoteById(long j);

    void openNoteById(Context context, String str);

    void openNoteEditor(Activity activity);

    void runJsCallback(String str, String str2);

    void runQuillCommand(String str, JSONArray jSONArray);

    void saveData();

    void shareNote(Activity activity, AudioUploader audioUploader);

    void shareNoteDetails(Activity activity, String str, String str2, String str3, String str4, String str5, SHARE_MEDIA share_media, String str6, String str7, String str8);

    void updateNote(Context context, String str, String str2);

    void uploadLocalImage(JSONObject jSONObject);

    void uploadNoteFile(Activity activity);
}
