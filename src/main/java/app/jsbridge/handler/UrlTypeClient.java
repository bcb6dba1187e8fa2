/*
 * Records the page's URL type from JS and uses it to guard leaving the page. handle forwards the
 * raw argument to the web client, stores urlType and relateId, and registers NoteServiceManager
 * when the type is 101. destory unregisters it. For urlType 3 with a relateId, canExit looks for
 * note drafts and, if any exist, shows a save dialog instead of exiting. Discard deletes the
 * draft, while save stores it again under new ids and starts a sync. Both then reset the state and
 * finish the activity.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.fanzhou.ui.WebClient;

import app.note.db.NoteDao;
import app.note.db.NoteDbHelper;
import app.note.sync.NoteSyncManager;
import app.note.widget.NoteSaveDialog;
import app.jsbridge.JsClientName;
import app.jsbridge.NoteServiceManager;
import app.common.task.TaskCallback;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 判断url类型
 */
@JsClientName(name = "CLIENT_CHECK_URL_TYPE")
public class UrlTypeClient extends BaseJsClient {

    /**
     * Defaults to 0, which canExit treats as nothing to guard.
     */
    public int urlType;
    public String relateId = "";
    public static final String EMPTY = "";
    /**
     * Created on first use and reused; its callback is replaced on each show.
     */
    public NoteSaveDialog noteDialog;
    public NoteDao noteService;
    public NoteDbHelper noteRepository;

    public UrlTypeClient(Activity context, WebClient webView) {
        super(context, webView);
        noteService = NoteDao.getInstance(context);
        noteRepository = NoteDbHelper.getInstance(activity);
    }


    @Override
    public void handle(String arg) {
        // An empty argument is neither forwarded to the web client nor parsed.
        if (StringUtils2.isEmpty(arg)) return;
        // The web client gets the argument even when it is not valid JSON; only parsing below can
        // fail.
        if (webClient != null) {
            webClient.onUrlTypeChecked(arg);
        }
        try {
            JSONObject json = new JSONObject(arg);
            urlType = json.optInt("urlType");
            relateId = json.optString("relateId");
            if (urlType == 101) {
                NoteServiceManager.getInstance().register(getViewerFragment(), EMPTY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        super.destory();
        NoteServiceManager.getInstance().unregister(getViewerFragment());
    }

    @Override
    public boolean canExit() {
        if (urlType == 3 && !StringUtils2.isBlank(relateId)) {
            // Only the first draft returned for this relateId is offered for saving.
            List<Note> notes = noteService.queryDrafts(5, relateId);
            if (notes != null && !notes.isEmpty() ) {
                showSaveDialog(notes.get(0));
                // Returning false keeps the page open while the dialog is up.
                return false;
            }
        }
        return super.canExit();
    }

    private void showSaveDialog(final Note note) {
        if (noteDialog == null) {
            noteDialog = new NoteSaveDialog(activity);
            noteDialog.setTitleText("");
            noteDialog.setSaveText(activity.getString(R.string.note_Save));
        }
        // The callback is set again on each show so that it acts on the current draft.
        noteDialog.setCallback(new NoteSaveDialog.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDiscard() {
                noteService.removeNote(note);
                // Clearing the state means a later canExit check will not show the dialog again.
                urlType = 0;
                relateId = EMPTY;
                activity.finish();
            }

            @Override
            public void onSave() {
                persistNote(note);
                urlType = 0;
                relateId = EMPTY;
                activity.finish();
            }

            @Override
            public void onDismiss() {
            }
        });
        noteDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 保存笔记到本地数据库
     */
    private void persistNote(Note note) {
        note.getEditorData();
        noteService.removeNote(note);
        // A fresh UUID per save, so the saved note never reuses the draft's cid.
        String noteCid = UUID.randomUUID().toString();
        if (note.getEditorData() != null) {
            note.getEditorData().setId(noteCid);
            note.setEditorId(noteCid);
        }
        note.setCid(noteCid);
        note.setEditStatus(3);
        noteRepository.saveNote(note);
        NoteSyncManager.getInstance(this.activity)
                .syncNote(note.getCid(), (TaskCallback) null);
    }
}
