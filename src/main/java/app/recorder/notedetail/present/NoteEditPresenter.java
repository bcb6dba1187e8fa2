/*
 * Declares what a note-detail screen asks of its presenter: loading, deleting and sharing notes,
 * handling launch intents and activity results, sending editor commands and page messages,
 * uploads, and the note item list. In NoteEditPresenterImpl editor work is asynchronous: commands
 * go out as JavaScript and results come back through view calls, so most methods return void.
 */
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

    void createNote(Context context, String name, String data);

    void createNoteWithFlag(Context context, String noteId, Boolean isLocal, String noteType);

    void deleteNoteFor(Activity activity);

    void drawFontSetting(View view);

    void drawTogglePanel(View view);

    void fetchNoteData(Activity activity);

    List<Map<String, Object>> getNoteList();

    VoiceNoteItem getNoteItem(int position);

    int getNoteCount();

    List<VoiceNoteItem> getVoiceNoteItems();

    void handleNoteContextIntent(Context context, Intent intent);

    void handleNoteIntent(Activity activity, Intent intent);

    void handleNoteIntentForResult(Activity activity, Intent intent, int requestCode);

    void loadNoteById(long progress);

    void openNoteById(Context context, String noteId);

    void openNoteEditor(Activity activity);

    void runJsCallback(String path, String type);

    /**
     * cmd names an editor command and args becomes its argument list. In NoteEditPresenterImpl
     * args may be null, which leaves it out of the posted JSON.
     */
    void runQuillCommand(String cmd, JSONArray args);

    void saveData();

    void shareNote(Activity activity, AudioUploader audioUploader);

    void shareNoteDetails(Activity activity, String noteId, String noteTitle, String abstractStr, String attachUserId, String userName, SHARE_MEDIA shareMedia, String shareUrl, String time, String noteType);

    void updateNote(Context context, String classId, String userId);

    void uploadLocalImage(JSONObject imageData);

    void uploadNoteFile(Activity activity);
}
