/*
 * Opens the native note editor from a page request and reports the outcome back. handle stores the
 * payload's options in fields and starts a notebook fetch; the fetch callback calls
 * startCreateNote, which turns those fields into CreateNoteActivity extras and starts it for
 * result. onActivityResult then sends the new note's cid, or, when no note comes back, whether
 * drafts exist for relatedId. The fields are shared across these steps and overwritten by every
 * handle call whose type is non-zero.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.net.ApiUrls;
import app.jsbridge.JsClientName;
import app.attachment.forward.NoteApi;
import app.core.study.note.data.NoteBookStore;
import app.note.db.NoteDao;
import app.mobile.core.note.util.NoteDraftHelper;
import app.common.json.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 写笔记，支持草稿发送
 */
@JsClientName(name = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteClient extends BaseJsClient {
    /**
     * Tags the editor launch so onActivityResult can tell its result from others.
     */
    public final static int REQUEST_CODE_CREATE_NOTE = 1005;
    public NoteBookStore noteBookStore;
    public NoteDao noteDataStore;
    public ArrayList<Attachment> attachments;
    public int resourcesType;
    public String resourcesId;
    public int type;
    /**
     * changeFile, saveDraft and showSaveDraftPrompt are inverted into extras (0 means true), while
     * needReturnData, readNoteDraft and showNoteDetail map 1 to true.
     */
    public int changeFile;
    public int saveDraft;
    public int needReturnData;
    public int readNoteDraft;
    public int showNoteDetail;
    /**
     * Related id from the page; passed to the editor and used for the draft check when no note
     * comes back.
     */
    public String relatedId;
    public int showSaveDraftPrompt;// 是否显示保存草稿提示
    public String otherInfo;

    public WriteNoteClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteBookStore = NoteBookStore.getInstance(activity);
        noteDataStore = NoteDao.getInstance(activity);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            type = jsonObject.optInt("type", 0);
            // type 0 or missing stops here, leaving every field from the previous call unchanged.
            if (type == 0) {
                return;
            }
            changeFile = jsonObject.optInt("changeFile", 0);
            saveDraft = jsonObject.optInt("saveDarft", 0);
            showSaveDraftPrompt = jsonObject.optInt("showSaveDraftPmt", 0);
            readNoteDraft = jsonObject.optInt("readNoteDraft", 0);
            relatedId = jsonObject.optString("releateId", "");
            showNoteDetail = jsonObject.optInt("showNoteDetail", 0);
            needReturnData = jsonObject.optInt("needReturnData", 0);
            String quoteInfo = jsonObject.optString("quoteInfo", "");
            otherInfo = jsonObject.optString("other", "");
            String tag = jsonObject.optString("tag", "");
            resourcesType = jsonObject.optInt("resourcesType", 0);
            // resourcesId stays null when absent; it is only sent when resourcesType is above 0.
            resourcesId = jsonObject.optString("resourcesId", null);
            // Each call attaches only its own quoteInfo; a blank one attaches nothing.
            attachments = null;
            if (!StringUtils2.isBlank(quoteInfo)) {
                Type type1 = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachments = JsonParser.get().fromJson(quoteInfo, type1);
            }
            // The tag is passed as the album id used to build the notebook URL.
            fetchNoteBook(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CREATE_NOTE) {
            // RESULT_OK with data but no note sends nothing; any other result code, or OK without
            // data, goes to the draft check.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cid", note.getCid());//笔记cid
                        // The page receives {"cid":...} with the new note's cid under the
                        // CLIENT_WRITE_NOTE_COMMON name.
                        triggerJs("CLIENT_WRITE_NOTE_COMMON", json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A blank relatedId reports has_draft 0 without querying; otherwise has_draft is 1
                // only when queryDrafts returns a non-empty list, e.g. {"has_draft":1}.
                if (StringUtils2.isBlank(relatedId)) {
                    triggerJs("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + 0 + "}");
                    return;
                }
                List<Note> draftNotes = noteDataStore.queryDrafts(5, relatedId);
                triggerJs("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + ((draftNotes == null || draftNotes.isEmpty()) ? 0 : 1) + "}");
            }
        }
    }

    /**
     * Set while the notebook request is loading so a second handle call does not start another;
     * that call has still overwritten the fields, so the pending result launches the editor with
     * the newer options.
     */
    public boolean requesting;

    private void fetchNoteBook(String albumId) {
        if (requesting) {
            return;
        }
        String url = ApiUrls.getNoteBookUrl(type + "", albumId);
        // Observed with getHost() as the lifecycle owner, so updates follow that owner's
        // lifecycle.
        ApiClient.forBaseUrl("https://note.example/").create(NoteApi.class).getNoteBook(url).observe(getHost(), new Observer<ApiResponse<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<NoteBook>> tDataApiResponse) {
                if (tDataApiResponse.isLoading()) {
                    requesting = true;
                } else if (tDataApiResponse.isSuccess()) {
                    requesting = false;
                    if (tDataApiResponse.data != null) {
                        TData<NoteBook> t = tDataApiResponse.data;
                        NoteBook noteBook = null;
                        // Only result 1 yields a notebook, which is also saved to the store; any
                        // other result still opens the editor with a null book. A successful
                        // response with no data opens nothing.
                        if (t.getResult() == 1) {
                            noteBook = t.getData();
                            if (noteBook != null) {
                                noteBookStore.save(noteBook);
                            }
                        }
                        startCreateNote(noteBook);
                    }
                } else if (tDataApiResponse.isError()) {
                    requesting = false;
                }
            }
        });
    }

    /**
     * With no fetched book, the last used notebook cid from NoteDraftHelper is used: "-1" becomes
     * a bare NoteBook carrying that cid, another cid is looked up in the store, and an empty one
     * leaves the extra null.
     */
    public void startCreateNote(NoteBook book) {
        Intent creatNoteIntent = new Intent(activity, CreateNoteActivity.class);
        if (attachments != null) {
            creatNoteIntent.putExtra("listAttachment", attachments);
        }
        if (book == null) {
            String mLastNoteBookCid = NoteDraftHelper.getLastNoteBookCid(activity, 1);
            if (!TextUtils.isEmpty(mLastNoteBookCid)) {
                if ("-1".equals(mLastNoteBookCid)) {
                    NoteBook defaultNoteBook = new NoteBook();
                    defaultNoteBook.setCid(mLastNoteBookCid);
                    book = defaultNoteBook;
                } else {
                    book = NoteBookStore.getInstance(activity).getNoteBook(mLastNoteBookCid);
                }
            }
        }
        creatNoteIntent.putExtra("noteBook", book);
        creatNoteIntent.putExtra("isPersonGroupDynamic", showNoteDetail == 1);
        creatNoteIntent.putExtra("releateId", relatedId);
        creatNoteIntent.putExtra("canChangeFolder", changeFile == 0);
        creatNoteIntent.putExtra("isSaveDraft", saveDraft == 0);
        creatNoteIntent.putExtra("isShowSaveDraftPmt", showSaveDraftPrompt == 0);
        creatNoteIntent.putExtra("isReadNoteDraft", readNoteDraft == 1);
        creatNoteIntent.putExtra("needReturnData", needReturnData == 1);
        creatNoteIntent.putExtra("other", otherInfo);
        creatNoteIntent.putExtra("useNewEditor", true);
        if (resourcesType > 0) {
            creatNoteIntent.putExtra("resourcesType", resourcesType);
            creatNoteIntent.putExtra("resourcesId", resourcesId);
        }
        // Started for result with REQUEST_CODE_CREATE_NOTE, the code onActivityResult matches.
        getHost().startActivityForResult(creatNoteIntent, REQUEST_CODE_CREATE_NOTE);
    }

}
