/*
 * Hosts a rich-text note editor as a child fragment and runs every save, publish and exit decision
 * around it. onActivityCreated picks the note to edit from a cached note, a stored copy, the
 * latest draft or a fresh one, then passes the note and the options read by initArguments to the
 * editor in one Bundle. The editor reports back through the listener set in
 * registerEditorCallbacks, whose save types lead into onSaveAction (exit), onConfirmSave (done) or
 * saveNote. saveNote and doSaveNote write the note locally on a background task and then either
 * finish the activity or, in person-group and lesson-plan modes, wait for the sync result in
 * onEndingResult, which may post on to a lesson-plan, teach-plan or note-sync endpoint. The fields
 * note, oldNote, notebook and saveType are shared by all these paths, and initArguments must run
 * before the note is chosen because it sets the flags that choice reads.
 */
package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.net.ApiUrls;
import app.core.mobile.forward.ForwardHelper;
import app.base.BaseFragment2;
import app.mobile.main.common.AppConstants;
import app.core.mobile.common.ThreadPools;
import app.floating.NoteFloatManager;
import app.group.event.NoteChangedEvent;
import app.chat.group.NoteUploadHelper;
import app.attachment.forward.NoteDraftManager;
import app.core.study.note.data.NoteBookStore;
import app.note.db.NoteDao;
import app.note.db.NoteDbHelper;
import app.note.db.NoteRecentCache;
import app.note.dialog.NoteFolderDialog;
import app.note.event.NoteEndingEvent;
import app.note.event.NoteInfoEvent;
import app.note.event.NoteRefreshEvent;
import app.note.event.NoteSaveEvent;
import app.note.api.NoteSubmitService;
import app.main.mobile.cache.NoteCache;
import app.note.sync.NoteSyncManager;
import app.phone.PhoneCheckHelper;
import app.topic.editor.MessageForwarder;
import app.share.select.GroupSelector;
import app.common.mobile.statistics.NoteStatistics;
import app.note.upload.NoteCopier;
import app.common.json.JsonHelper;
import app.common.task.PostTaskWithResult;
import app.common.task.TaskCallback;
import common.task.TaskCallbackAdapter;
import app.common.util.ActivityUtils;
import app.common.util.FileUtils2;
import app.common.util.ToastUtils;
import app.main.config.AppPaths;
import com.google.gson.JsonObject;
import app.core.editor.html.EditorTextFilter;
import editor.tool.ToolIds;
import editor.webbridge.BaseFragment;
import app.core.lib.net.ApiResponse;
import shared.app.mobile.util.KeyboardUtils;
import app.main.media.recorder.RecordingManager;
import remind.manager.RemindManager;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.main.widget.popup.PopupManager;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * Acts as the floating-manager callback (onShowGuide) and as the click listener for the guide
 * cover view; bindViews registers this instance with NoteFloatManager and onDestroy clears it.
 */
public class NoteEditorFragment extends BaseFragment2 implements NoteFloatManager.NoteFloatCallback, View.OnClickListener {

    /**
     * Read from the "isFromFloatView" argument; when true, prepareTempAttachment returns null and
     * the edit mode comes from RecordingManager.isEditMode instead of from how the note was found.
     */
    public boolean isFromFloatView;  //是否来自悬浮窗

    /**
     * Read from "loadType", default 0; in person-group mode, 3 opens ShowNoteActivity right after
     * the local save, and any other value waits for the sync result in onEndingResult.
     */
    public int loadType;

    /**
     * Default false; for a new note with content, decides whether leaving keeps a draft (through
     * the dialog or directly) or discards it.
     */
    public boolean isSaveDraft;
    /**
     * Default true; when false, onSaveAction skips the draft dialog and saves or discards at once,
     * depending on isSaveDraft.
     */
    public boolean isShowSaveDraftPmt;

    // 笔记对象
    public Note note;
    /**
     * Deep copy of the note taken before any edit; used to detect unchanged title and content and
     * to restore the stored version when an edit is abandoned.
     */
    public Note oldNote;
    /**
     * True when a note came in from the cache or the database, false for drafts and new notes; for
     * the floating view it is replaced by RecordingManager's edit mode.
     */
    public boolean isEditExisting;
    /**
     * When true, onActivityCreated loads the most recent draft for relateId instead of creating an
     * empty note.
     */
    public boolean isReadNoteDraft;
    /**
     * Title from the arguments; an empty value makes the toolbar show the notebook name instead.
     */
    public String title = "";
    /**
     * Read from the "releateId" key, default empty; copied onto the note and cleared from it on a
     * full save.
     */
    public String relateId;
    /**
     * True when the note being edited already exists in the local draft store: a cached note with
     * edit status 5, a newer stored copy, or a loaded draft.
     */
    public boolean isExistingNote = false;
    /**
     * Set true by the popups' secondary action; onDestroy then passes this screen's arguments to
     * RecordingManager and shows it, so editing can resume from the floating view.
     */
    public boolean isShowFloat = false;
    /**
     * Passed to RecordingManager.startFloat when recording starts; copied from isEditExisting, or
     * from RecordingManager for the floating view.
     */
    public boolean isEditForFloat = true;

    //个人圈子动态
    public boolean isPersonGroupDynamic = false;

    // 笔记本对象
    public NoteBook notebook;
    /**
     * When false, the title shows a fixed icon, has no click handler and no folder chooser.
     */
    public boolean canChangeFolder = true;
    /**
     * Created lazily by showFolderPopup and set back to null when dismissed, so each popup is
     * built fresh.
     */
    public NoteFolderDialog folderDialog;
    /**
     * Filled on a background task by updateTitleDrawable, with a root entry prepended at index 0
     * whenever the store returns any notebooks.
     */
    public ArrayList<NoteBook> notebooks;
    /**
     * Set when the folder popup is requested while the keyboard is up; the editor's
     * onFolderDialogCheck callback then shows it, and showFolderDialog clears it.
     */
    public boolean isShowingFolderDialog = false;

    /**
     * Set in onAttach; used for stores, toasts and intents.
     */
    public Context context;
    /**
     * Store used on the full-save path (saveNote, updateNote) and for notes handed to sync.
     */
    public NoteDbHelper noteDao;
    /**
     * Store for the working draft: save, removeNote, getNote and queryDrafts all go through it.
     */
    public NoteDao noteManager;
    public NoteBookStore notebookManager;


    // 视图对象
    public View editLayout;

    /**
     * Created in onActivityCreated, so it is null until then; most calls on it are guarded for
     * that reason.
     */
    public BaseFragment editorFragment;
    public View loadingView;
    public TextView loadingText;
    public View coverView;
    public AppCompatTextView titleView;
    public TextView titleView3;
    public TextView titleView4;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public CToolbar toolbar;
    /**
     * Replaced on each startAutoSaveTimer call and cancelled on a final save and in onDestroy; a
     * cancelled java.util.Timer cannot schedule again.
     */
    public Timer autoSaveTimer;
    /**
     * Kept between back presses and reused; onPause and onDestroy dismiss it if it is showing.
     */
    public ActionPopup discardDialog;
    public ActionPopup undoDialog;

    /**
     * Read from AppConstants.KEY_FROM; chooses the publish path, the editor's mode flags, whether
     * recent folders are recorded, and the forward toast.
     */
    public int source;
    /**
     * Its aid becomes the editor's folderId (0 when null); its paid and share type go into a new
     * lesson plan.
     */
    public ClassPPT folder;
    public String classId;
    public String courseId;
    public String teachPlanId;
    public String content; // 笔记内容
    /**
     * Returned as the "other" extra in the result intent when not empty.
     */
    public String other;
    /**
     * When not empty, replaces the notebook-based title in initArguments.
     */
    public String editorName;
    public String focusPosition; //获取光标列表的位置
    public String action;

    /**
     * Passed through unchanged to the editor arguments.
     */
    public String templateType;

    /**
     * Forced to false in initArguments; when true, the save and exit paths skip local writes and
     * check uploads first.
     */
    public boolean isCooperateNote;
    /**
     * Tool ids passed to the editor; onActivityCreated supplies a default set when this is null or
     * empty.
     */
    public int[] listTools;
    public boolean canRecord = true;

    /**
     * Returned in the result intent when present and needReturnData is set.
     */
    public PageMark pageMark;
    public CBook cBook;


    /**
     * Read from "isFromMenu"; when true, pressing done while recording or while uploads are
     * pending only shows a message.
     */
    public boolean isFromMenu;
    public boolean isInitialLoad = true;
    /**
     * Created with the constructing thread's looper; timer ticks and editor callbacks are posted
     * through it to reach that thread.
     */
    public Handler handler = new Handler();
    /**
     * Time of the last onPause, or 0 while resumed; saveNote ignores saves more than 35 seconds
     * after a pause.
     */
    public long lastPauseTime = 0L;
    /**
     * Endpoint posted to by publishCommonNote.
     */
    public String noteSyncUrl;
    /**
     * Set when the source is a teach plan or a lesson plan; disables the auto-save timer and
     * routes a successful sync to a publish call.
     */
    public boolean isLessonPlanMode;
    /**
     * Read from "editPos" with default -1.
     */
    public int editPos = 0;
    public ArrayList<ForwardPictureInfo> pictureList = null;
    public ArrayList<Attachment> attachments = null;
    /**
     * Copied onto the note, together with resourcesId, only when greater than 0.
     */
    public int resourcesType;
    public String resourcesId;
    public String extension;

    /**
     * When true, every successful finish returns the note, its id and any page mark, book and
     * other data in the result intent.
     */
    public boolean needReturnData = false;

    /**
     * When set, it is called instead of activity.finish() at the end of each successful flow.
     */
    public EditFinishedListener editFinishedListener;
    /**
     * Note id from the arguments; used to load a note when the cache has none, and as the cid of a
     * new note opened from the floating view.
     */
    public String noteIdArg;

    /**
     * Done button colour saved by showFolderDialog before it changes it, and restored when the
     * folder dialog is dismissed.
     */
    public int rightActionColor;

    /**
     * Static, so it is shared by all instances; set to the note's cid in onActivityCreated and
     * cleared on a full save, on submit and in onDestroy.
     */
    public static String currentNoteCid;
    /**
     * Shared pool for this class's own AsyncTasks; the post tasks and save tasks use
     * AsyncTask.THREAD_POOL_EXECUTOR instead.
     */
    public static Executor executor = ThreadPools.getExecutor();


    /**
     * Sends a summary of the note to noteSyncUrl after a successful sync when the source is note
     * sync. The JSON has the shape {"mark":1 or
     * 2,"note":{nId,uId,nTitle,uName,createdTime,modifyTime}} and travels in the form field
     * "json".
     */
    private void publishCommonNote() {
        List<NameValuePair> paramList = new ArrayList<>();
        JsonObject jsonObject = new JsonObject();
        // mark is 2 when an existing note was edited and 1 for a new one.
        if (isEditExisting) {
            jsonObject.addProperty("mark", 2);
        } else {
            jsonObject.addProperty("mark", 1);
        }
        JsonObject jsonObject1 = new JsonObject();
        jsonObject1.addProperty("nId", note.getCid());
        jsonObject1.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        jsonObject1.addProperty("nTitle", note.getTitle());
        jsonObject1.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        jsonObject1.addProperty("createdTime", Long.valueOf(note.getCreateTime()));
        jsonObject1.addProperty("modifyTime", Long.valueOf(note.getUpdateTime()));

        jsonObject.add("note", jsonObject1);
        paramList.add(new BasicNameValuePair("json", jsonObject.toString()));
        // The response type is String.class, but onPostExecute casts the result to TData and reads
        // its result code and message.
        new PostTaskWithResult<>(activity, noteSyncUrl, paramList, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object aVoid) {
                // Stops once the activity is gone, so no view is touched after the screen closes.
                if (ActivityUtils.isInvalid(activity))
                    return;
                writeLog("-----publishForCommonLog---==true");
                loadingView.setVisibility(View.GONE);
                // Re-enabled before the result is checked, so the user can retry after a failure
                // or a null response.
                setSaveButtonEnabled(true);
                if (aVoid == null)
                    return;

                TData td = (TData) aVoid;
                // Only result 1 counts as success; any other code shows the server's error message
                // and leaves the screen open.
                if (td.getResult() == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    if (editFinishedListener != null) {
                        editFinishedListener.onEditFinished();
                    } else {
                        activity.finish();
                    }
                } else {
                    ToastUtils.show(activity, td.getErrorMsg());
                }
            }

            @Override
            public void onUpdateProgress(Object aVoid) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteSyncUrl);
    }


    /**
     * Publishes the note as a lesson plan after a successful sync. The background step filters the
     * HTML; an empty result counts as failure, otherwise the plan is updated when editing an
     * existing one and added otherwise.
     */
    private void publishLessonPlan() {
        new AsyncTask<Void, Void, Note>() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public Note doInBackground(Void... voids) {
                // Filtered on the background thread and written back into the note's editor data,
                // so the submitted content, and anything later saved, is the filtered HTML.
                String content = EditorTextFilter.getInstance(context).filter(note.getEditorData().getContent());
                if (StringUtils2.isEmpty(content)) {
                    // A null note tells onPostExecute that nothing publishable is left after
                    // filtering.
                    return null;
                }
                note.getEditorData().setContent(content);
                return note;
            }

            @Override
            public void onPostExecute(final Note note) {
                super.onPostExecute(note);
                writeLog("-----publishForLessonPlan---==true");
                if (note != null) {
                    // Editing uses teachPlanId to update; a new plan needs courseId and, when
                    // present, the folder's paid and share type, or share type 1 without a folder.
                    if (isEditExisting) {
                        // 修改教案
                        NoteSubmitService.updateLessonPlan(activity, teachPlanId, note.getTitle(), note.getEditorData().getContent(),
                                new Observer<ApiResponse<TData<String>>>() {
                                    @Override
                                    public void onChanged(@Nullable ApiResponse<TData<String>> stringTData) {
                                        // Loading responses return early, so the button and
                                        // spinner stay as they are while loading.
                                        if (stringTData.isLoading())
                                            return;
                                        // Reached only once loading has ended, so the spinner and
                                        // the button change once per request.
                                        setSaveButtonEnabled(true);
                                        loadingView.setVisibility(View.GONE);
                                        // A non-success response shows a message only when it
                                        // carries an error, then stops.
                                        if (!stringTData.isSuccess()) {
                                            if (stringTData.isError()) {
                                                Throwable throwable = stringTData.error;
                                                ToastUtils.show(activity, throwable.getMessage());
                                            }
                                            return;
                                        }
                                        if (stringTData == null) {
                                            return;
                                        }
                                        TData<String> td = stringTData.data;
                                        if (td.getResult() == 1) {
                                            // The callback parameter shadows the field, so
                                            // NoteEditorFragment.this.note names the field; it is
                                            // stored, synced and announced through
                                            // NoteChangedEvent before finishing.
                                            noteDao.updateNote(NoteEditorFragment.this.note);
                                            NoteSyncManager.getInstance(context).syncNote(NoteEditorFragment.this.note.getCid(), null);
                                            Intent data = new Intent();
                                            data.putExtra("data", td.getData());
                                            activity.setResult(Activity.RESULT_OK, data);
                                            // Tells subscribers that notes changed; both the note
                                            // and the second value are null here.
                                            EventBus.getDefault().post(new NoteChangedEvent(null, null));
                                            if (editFinishedListener != null) {
                                                editFinishedListener.onEditFinished();
                                            } else {
                                                activity.finish();
                                            }
                                        } else {
                                            ToastUtils.show(activity, td.getErrorMsg());
                                        }
                                    }
                                });
                    } else {
                        // 添加教案
                        NoteSubmitService.addLessonPlan(activity, courseId,
                                folder != null ? "" + folder.getPaid() : "", note.getTitle(),
                                note.getEditorData().getContent(),
                                folder == null ? 1 : folder.getShareType(), new Observer<ApiResponse<TData<String>>>() {
                                    @Override
                                    public void onChanged(@Nullable ApiResponse<TData<String>> stringTData) {
                                        // Loading responses leave the spinner visible and the
                                        // button disabled until success or error arrives.
                                        if (stringTData.isLoading()) {

                                        } else if (stringTData.isSuccess()) {
                                            setSaveButtonEnabled(true);
                                            loadingView.setVisibility(View.GONE);
                                            if (stringTData == null) {
                                                return;
                                            }
                                            TData<String> td = stringTData.data;
                                            if (td.getResult() == 1) {
                                                noteDao.updateNote(NoteEditorFragment.this.note);
                                                NoteSyncManager.getInstance(context).syncNote(NoteEditorFragment.this.note.getCid(), null);
                                                Intent data = new Intent();
                                                data.putExtra("data", td.getData());
                                                activity.setResult(Activity.RESULT_OK, data);
                                                EventBus.getDefault().post(new NoteChangedEvent(null, null));
                                                if (editFinishedListener != null) {
                                                    editFinishedListener.onEditFinished();
                                                } else {
                                                    activity.finish();
                                                }
                                            } else {
                                                ToastUtils.show(activity, td.getErrorMsg());
                                            }
                                        } else if (stringTData.isError()) {
                                            setSaveButtonEnabled(true);
                                            loadingView.setVisibility(View.GONE);
                                            Throwable throwable = stringTData.error;
                                            ToastUtils.show(activity, throwable.getMessage());
                                        }
                                    }
                                });
                    }

                } else {
                    // Reached when filtering left no content; the spinner stays visible while the
                    // button comes back.
                    setSaveButtonEnabled(true);
                    ToastUtils.show(activity, "发表失败请稍后再试");
                }
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Publishes the note as a teach plan. Content is filtered as in publishLessonPlan, then posted
     * as the form fields uuid, puid, courseId, title and content to the teach-plan URL, and on
     * success the note is stored, synced and the returned data string handed back as the "data"
     * extra.
     */
    private void publishTeachPlan() {
        new AsyncTask<Void, Void, Note>() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public Note doInBackground(Void... voids) {
                String content = EditorTextFilter.getInstance(context).filter(note.getEditorData().getContent());
                if (StringUtils2.isEmpty(content)) {
                    return null;
                }
                note.getEditorData().setContent(content);
                return note;
            }

            @Override
            public void onPostExecute(final Note item) {
                super.onPostExecute(item);
                if (item != null) {

                    List<NameValuePair> paramList = new ArrayList<>();
                    paramList.add(new BasicNameValuePair("uuid", item.getCid()));
                    paramList.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                    paramList.add(new BasicNameValuePair("courseId", courseId));
                    paramList.add(new BasicNameValuePair("title", item.getTitle()));
                    paramList.add(new BasicNameValuePair("content", item.getEditorData().getContent()));

                    // The URL is also passed as the task's execute argument, as in
                    // publishCommonNote.
                    String timeUrl = ApiUrls.getTeachPlanUrl();
                    new PostTaskWithResult<>(activity, timeUrl, paramList, String.class, new TaskCallback() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExecute(Object aVoid) {
                            if (ActivityUtils.isInvalid(activity))
                                return;
                            writeLog("-----publishForTeachPlan---==true");
                            setSaveButtonEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            if (aVoid == null)
                                return;

                            TData td = (TData) aVoid;
                            if (td.getResult() == 1) {
                                noteDao.updateNote(note);
                                NoteSyncManager.getInstance(context).syncNote(note.getCid(), null);
                                Intent data = new Intent();
                                data.putExtra("data", (String) td.getData());
                                activity.setResult(Activity.RESULT_OK, data);
                                if (editFinishedListener != null) {
                                    editFinishedListener.onEditFinished();
                                } else {
                                    activity.finish();
                                }
                            } else {
                                ToastUtils.show(activity, td.getErrorMsg());
                            }
                        }

                        @Override
                        public void onUpdateProgress(Object aVoid) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeUrl);
                } else {
                    // The filtered content was empty, so nothing was posted.
                    setSaveButtonEnabled(true);
                    ToastUtils.show(activity, "发表失败请稍后再试");
                }
            }
        }.executeOnExecutor(executor);

    }

    private void refreshEditor() {
        if (editorFragment != null) {
            editorFragment.refresh();
        }
    }

    /**
     * Registers the callback before opening the selector, so the chosen group comes back to
     * groupSelectCallback on this instance.
     */
    private void showGroupSelector() {
        GroupSelector.getInstance().setCallback(groupSelectCallback);
        GroupSelector.open(activity, "小组");
    }

    /**
     * The done button gets its own listener here, because toolbarActionListener only handles the
     * left action.
     */
    private void bindRightAction() {
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotebookSelect();
            }
        });
    }

    /**
     * Must run after editorFragment is created in onActivityCreated; every editor event reaches
     * this screen only through the listener set here.
     */
    private void registerEditorCallbacks() {
        editorFragment.setEditorListener(new BaseFragment.EditorListener() {

            @Override
            public void onSaveContent(EditorData editorData, boolean sync, int type) {
                if (ActivityUtils.isInvalid(activity))
                    return;
                writeLog("-----setLisenters-----------------onSaveContent-----action==" + type + "------editorData==" + editorData.getContent());
                // Save types: 0 is the exit flow (onSaveAction), 1 the done flow (onConfirmSave),
                // 2 a plain draft save, 3 a forced draft save with RESULT_OK.
                if (type == 0) {
                    if (editorData != null) {
                        onSaveAction(editorData, sync);
                    }
                } else if (type == 1) {
                    onConfirmSave(editorData, sync);
                } else if (type == 2) {
                    // In saveNote's order the arguments mean sync false and requestSync true, with
                    // the editor's sync flag landing in the isAutoSave position.
                    saveNote(editorData, false, true, sync);
                } else if (type == 3) {
                    // Edit status 5 is set before saving, which doSaveNote reads when deciding the
                    // stored status.
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    onSaveRequested(editorData, false);
                }
            }

            @Override
            public void onTempAttachment(Attachment tempAttachment) {
                if (tempAttachment != null) {
                    note.setTempAttachment(tempAttachment);
                }
            }

            @Override
            public void onContentExist(final boolean isContent) {
                // Unlike onChangeButtonStatus, this goes through handler, so the button change
                // runs on the handler's thread whichever thread called.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        writeLog("-----isExistContent-----isContent==" + isContent);
                        setSaveButtonEnabled(isContent);
                    }
                });
            }

            @Override
            public void onChangeButtonStatus(boolean isContent) {
                writeLog("-----onChangeButtonStatus-----isChange==" + isContent);
                setSaveButtonEnabled(isContent);
            }

            @Override
            public void onStartRecord() {
                // Starts the floating recorder only when a RecordingManager instance exists.
                if (RecordingManager.getInstance() != null) {
                    RecordingManager.startFloat(isEditForFloat);
                }
            }

            @Override
            public void onClearTempAttachment() {
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
            }

            @Override
            public void onNetworkChanged() {
                NoteEditorFragment.this.onNetworkChanged();
            }

            @Override
            public void onNoWifiCancel() {
                // Resets saveType so a later onUploadDone does not resume a save the user
                // cancelled.
                saveType = 0;
                writeLog("-----onNoWifiCancel-----isChange==true");
                setSaveButtonEnabled(true);
            }

            @Override
            public boolean onRecordCheck() {
                // Delegates to an overridable hook that returns true here.
                return isRecordingAllowed();
            }

            @Override
            public void onFolderDialogCheck() {
                // Shows the folder popup that showFolderPopup deferred while the keyboard was up.
                if (isShowingFolderDialog) {
                    showFolderDialog();
                }
            }

            @Override
            public void onFinish(boolean sync, int type) {
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                // Cooperative notes close without touching the local stores.
                if (isCooperateNote) {
                    activity.finish();
                } else {
                    // For a note already in the draft store, the working copy is removed and the
                    // snapshot is saved back with isNormalSave 0 and the currently chosen notebook
                    // cid, or "" for the root.
                    if (isExistingNote) {
                        noteManager.removeNote(note);
                        if (oldNote != null) {
                            oldNote.setIsNormalSave(0);
                            if (notebook != null) {
                                oldNote.setNotebookCid(notebook.getCid());
                            } else {
                                oldNote.setNotebookCid("");
                            }
                            noteManager.save(oldNote);
                        }

                        activity.finish();
                    } else {
                        String cid = "";
                        if (notebook != null) {
                            cid = notebook.getCid();
                        }
                        // Only type 1 with a title or content continues; for example a title "A"
                        // with empty content passes, while both empty skips straight to removal.
                        if (type == 1 && !(TextUtils.isEmpty(note.getTitle()) && TextUtils.isEmpty(note.getEditorData().getContent()))) {
                            // Acts only when the chosen notebook differs from the snapshot's: the
                            // snapshot is saved with edit status 4 under the new notebook and
                            // synced.
                            if (oldNote != null && !TextUtils.equals(oldNote.getNotebookCid(), cid)) {
                                oldNote.setEditStatus(4);
                                oldNote.setNotebookCid(cid);
                                noteDao.saveNote(oldNote);
                                NoteSyncManager.getInstance(activity).syncNote(oldNote.getCid(), null);
                                if (!isPersonGroupDynamic) {
                                    // buildNoteInfo posts its own NoteInfoEvent under the same
                                    // conditions before this block posts one.
                                    NoteInfo noteInfo = buildNoteInfo(oldNote);
                                    if (!isEditExisting) {
                                        EventBus.getDefault().post(new NoteInfoEvent(noteInfo, true));
                                    } else {
                                        if (source == AppConstants.FROM_NOTE_HOME && isEditExisting) {
                                            EventBus.getDefault().post(new NoteInfoEvent(noteInfo, false));
                                        }

                                    }
                                }
                            }
                        }
                        noteManager.removeNote(note);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onUploadDone(final UploadAttachment upload) {
                // The upload is handed to NoteUploadHelper 500 ms later unless saveType is 2 when
                // the runnable runs. The branches below reset saveType to 0 first, so with
                // saveType 2 the check later sees 0 and the upload still goes ahead.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveType != 2) {
                            NoteUploadHelper.getInstance(context).upload(upload);
                        }
                    }
                }, 500L);
                // The temporary attachment is finished, so it is cleared from the note before any
                // resumed save reads the note.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);

                // saveType 1 was set by onConfirmSave while recording; the done save now resumes
                // as saveContent(1, ...), with true for cooperative notes and isExistingNote
                // otherwise.
                if (saveType == 1) {
                    if (isCooperateNote) {
                        if (editorFragment != null) {
                            editorFragment.saveContent(1, true);
                        }
                        saveType = 0;
                        return;
                    }
                    if (editorFragment != null) {
                        editorFragment.saveContent(1, isExistingNote);
                    }
                    saveType = 0;
                } else if (saveType == 2) {
                    activity.setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.performAction(3);
                    }
                    saveType = 0;
                }
            }

            @Override
            public void onAttachmentEvent(int status, String attach) {
                NoteEditorFragment.this.onAttachmentEvent(status, attach);
            }
        });
    }

    /**
     * Empty here; a subclass can override it to react to the editor's network change.
     */
    public void onNetworkChanged() {
    }

    /**
     * Answers the editor's onRecordCheck; returns true unless a subclass overrides it.
     */
    public boolean isRecordingAllowed() {
        return true;
    }

    /**
     * Empty hook that receives the editor's attachment events.
     */
    public void onAttachmentEvent(int status, String attach) {
    }

    /** Loads the time marks the editor holds for the note; a video note reads its ticks here. */
    public void loadSavedTimes() {
    }

    /** Whether the screen may close now. */
    public boolean canExit() {
        // Returns true in every case in this class.
        return true;
    }

    /** Handles an event of the recorder the screen writes beside. */
    public void onRecordEvent(int code, String message) {
    }


    // 把笔记中的红包附件信息提交到服务器
    private void uploadRedPacketAttachments() {
        // Registers red-packet attachments with the server after a local save. Each attachment of
        // type 19 with red-packet data adds {"id":packetId,"attachs":json}, where the attachs JSON
        // is the same for all of them: sid as the note cid, name as the note title, stype "4". The
        // array is posted as "redpacketAttach" only when at least one entry was added, and the
        // response is ignored.
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        RedPaperParam param = new RedPaperParam();
        param.setSid(note.getCid());
        param.setName(note.getNoteTitle(activity));
        param.setStype("4");
        JSONArray datas = new JSONArray();
        try {
            for (Attachment att : attachments) {
                if (att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                    AttRedPacket packet = att.getAtt_red_packet();
                    JSONObject data = new JSONObject();
                    data.put("id", packet.getId());
                    String attachs = "";
                    try {
                        // If serialising fails, attachs stays an empty string and the entry is
                        // still sent.
                        attachs = JsonHelper.getInstance().toJson(param);
                    } catch (Exception e) {
                    }
                    data.put("attachs", attachs);
                    datas.put(data);
                }
            }
            if (datas.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                List<NameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("redpacketAttach", datas.toString()));
                new PostTaskWithResult<>(activity, url, paramList,
                        RedpacketAttchResult.class, new TaskCallbackAdapter() {
                }).executeOnExecutor(executor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or updates reminders for the note's type 27 attachments, unless the note still has
     * edit status 5. New reminders (remind id 0 with a bean) are added in one batch; ones with an
     * id are updated by their creation time. Either way they carry the note converted to a forward
     * attachment as JSON.
     */
    private void syncReminders() {
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindBeans = new ArrayList<>();
        List<Attachment> attachments = note.getAttachment();
        List<Attachment> remindAtts = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            String content = null;
            for (Attachment att : attachments) {
                if (att.getAttachmentType() == 27) {
                    // The forward content is built once, at the first type 27 attachment, and
                    // reused; if serialising fails it stays null for all later reminders.
                    if (content == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (notebook != null) {
                            noteInfo.setNotebookCid(notebook.getCid());
                            noteInfo.setNotebookName(notebook.getName());
                        }
                        Attachment forwarAtt = ForwardHelper.toAttachment(activity, noteInfo);
                        try {
                            content = JsonHelper.getInstance().toJson(forwarAtt);
                        } catch (Exception e) {
                        }
                    }
                    AttRemind attRemind = att.getAtt_remind();
                    if (attRemind == null) {
                        continue;
                    }
                    // Example: two new reminders and one with id 12 lead to one addReminds call
                    // with two beans and one updateRemind call.
                    if (attRemind.getRemindId() == 0) {
                        if (attRemind.getRemindBean() != null) {
                            remindAtts.add(att);
                            remindBeans.add(attRemind.getRemindBean());
                        }
                    } else {
                        RemindManager.updateRemind(activity, Long.valueOf(att.getAtt_remind().getCreatTime()), content);
                    }
                }
            }
            if (!remindBeans.isEmpty()) {
                List<RemindBean> beans = RemindManager.addReminds(activity, remindBeans, content);
                for (Attachment att : remindAtts) {
                    AttRemind attRemind = att.getAtt_remind();
                    for (RemindBean bean : beans) {
                        // Matches by reference, so only beans that addReminds returns as the same
                        // objects passed in get their id written back and their bean cleared.
                        if (bean == attRemind.getRemindBean()) {
                            attRemind.setRemindId(bean.getId());
                            attRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 when idle, 1 when done was pressed while recording, 2 when a forced save is waiting;
     * onUploadDone consumes it and onNoWifiCancel resets it.
     */
    public int saveType = 0;

    private void refreshNotebookTitle() {
        if (notebook == null) {
            // No notebook means the root folder, shown by its string resource.
            titleView.setText(getString(R.string.comment_root_folder));
        } else {
            titleView.setText(notebook.getName());
        }
    }

    /**
     * Builds the NoteInfo sent to listeners. Content is parsed by ContentItems into images and
     * plain text, creator fields come from the current account, and notebook data falls back to
     * the root with opened state 0. For a new note it adds a fixed permission set and posts
     * NoteInfoEvent(true); for an edit from the note home it posts NoteInfoEvent(false).
     */
    private NoteInfo buildNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        ContentItems contents = new ContentItems(context);
        contents.setContentText(note.getContent());
        noteInfo.setImgs(contents.getNoteImages());
        noteInfo.setContent(contents.getTxtContentText());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        if (notebook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName("根目录");
        } else {
            noteInfo.setOpenedState(notebook.getOpenedState());
            noteInfo.setNotebookName(notebook.getName());
        }
        // Guarantees at least one reader; for example a count of 0 or -3 becomes 1.
        if (noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // New notes get fixed operation and reply permission flags, set here rather than taken
        // from the server.
        if (!isEditExisting) {
            UserAuth userAuth = new UserAuth();
            OperationAuth operationAuth = new OperationAuth();
            operationAuth.setDelete(0);
            userAuth.setOperationAuth(operationAuth);
            ReplyAuth replyAuth = new ReplyAuth();
            replyAuth.setDelete(1);
            replyAuth.setAdd(1);
            replyAuth.setTopSet(1);
            replyAuth.setUpdate(0);
            userAuth.setReplyAuth(replyAuth);
            noteInfo.setUserAuth(userAuth);
            EventBus.getDefault().post(new NoteInfoEvent(noteInfo, true));
        } else {
            if (source == AppConstants.FROM_NOTE_HOME && isEditExisting) {
                EventBus.getDefault().post(new NoteInfoEvent(noteInfo, false));
            }
        }
        return noteInfo;
    }


    /**
     * Returns the pending temporary attachment to hand to the editor, or null for the floating
     * view or when the note has no temporary attachment string.
     */
    private Attachment prepareTempAttachment(Note note) {
        if (isFromFloatView) {
            return null;
        }

        Attachment tempAttachment = null;
        if (!StringUtils2.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            // For type 26 with a local file that exists and is not empty, fills in its byte length
            // and its duration in whole seconds; for example a 95,400 ms file gets 95.
            if (tempAttachment.getAttachmentType() == 26) {
                String path = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils2.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(file.length());
                        long voiceDuration = getVoiceDuration(file);
                        tempAttachment.getAtt_voice().setVoiceLength(voiceDuration);
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * Queues a cooperative note for saving only when no voice or video upload is pending and every
     * local image has been uploaded; otherwise it returns without a message.
     */
    private void checkNoteEditorData(final Note note) {
        if (hasPendingUploads(note.getEditorData())) {
            return;
        }

        checkUploads(note.getEditorData(), new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                if (o == null) {
                    return;
                }

                boolean upload = (Boolean) o;
                if (upload) {
                    // Deep-copied, so the queued note is not affected by later changes to the live
                    // note.
                    Note pending = (Note) NoteCopier.deepCopy(note);
                    addNoteToFolder(pending);
                }
            }

            @Override
            public void onUpdateProgress(Object o) {

            }
        });

    }

    /**
     * Submits a cooperative note through NoteSyncManager. The result handling matches
     * onEndingResult, but it works on the submitted copy and also posts NoteEndingEvent.
     */
    private void submitNote(final Note pending) {
        // Cleared before submitting, so the static cid no longer points at a note being edited.
        currentNoteCid = null;
        loadingText.setText(getString(R.string.note_isending));
        NoteSyncManager.getInstance(context).submitNote(pending, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                if (isFinishing()) return;

                loadingView.setVisibility(View.GONE);
                if (o == null) {
                    ToastUtils.show(context, "提交失败，请稍后再试");
                    setSaveButtonEnabled(true);
                } else {
                    TData td = (TData) o;
                    if (td.getResult() == 1) {
                        ToastUtils.show(context,
                                getString(R.string.note_endingsuccess));
                        // Person-group notes not opened from the menu go on to their detail
                        // screen, with the root folder shown as an empty cid and the root name.
                        if (isPersonGroupDynamic && !isFromMenu) {
                            Intent intent = new Intent(context, ShowNoteActivity.class);
                            intent.putExtra("noteId", pending.getCid());
                            if (notebook == null) {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            } else {
                                intent.putExtra("notebookCid", notebook.getCid());
                                intent.putExtra("notebookName", notebook.getName());
                            }
                            if (source == AppConstants.FROM_NOTE_HOME) {
                                intent.putExtra(AppConstants.KEY_FROM, source);
                            }
                            intent.putExtra("loadType", loadType);
                            intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                            startActivity(intent);
                        }

                        // buildNoteInfo also posts a NoteInfoEvent before NoteEndingEvent goes
                        // out.
                        NoteInfo noteInfo = buildNoteInfo(pending);
                        EventBus.getDefault().post(new NoteEndingEvent(noteInfo, true));
                        if (source == AppConstants.FROM_FORWARD) {
                            ToastUtils.show(context, R.string.forward_successful);
                        }

                        if (needReturnData) {
                            Intent data = new Intent();
                            data.putExtra("note", pending);
                            data.putExtra("noteId", pending.getCid());
                            if (pageMark != null) {
                                data.putExtra("pageMark", pageMark);
                            }
                            if (cBook != null) {
                                data.putExtra("cBook", cBook);
                            }
                            if (!TextUtils.isEmpty(other)) {
                                data.putExtra("other", other);
                            }
                            activity.setResult(Activity.RESULT_OK, data);
                            if (editFinishedListener != null) {
                                editFinishedListener.onEditFinished();
                            } else {
                                activity.finish();
                            }
                        } else {
                            activity.setResult(Activity.RESULT_OK);
                            if (editFinishedListener != null) {
                                editFinishedListener.onEditFinished();
                            } else {
                                activity.finish();
                            }
                        }
                    } else {
                        writeLog("-----toDetail---==true");
                        setSaveButtonEnabled(true);
                        // An empty error message is replaced by a generic poor-network message.
                        if (TextUtils.isEmpty(td.getErrorMsg())) {
                            String tip = "您当前网络状态不佳，请稍后再试";
                            ToastUtils.show(context, tip);
                        } else {
                            ToastUtils.show(context,
                                    td.getErrorMsg());
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the note's editor content through NoteDraftManager, then saves it in the callback
     * without looking at the callback's result.
     */
    private void addNoteToFolder(final Note note) {
        NoteDraftManager.getInstance(activity).cleanEditorContent(note, new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // 添加笔记
                NoteDraftManager.getInstance(activity).saveNote(note);
            }

            @Override
            public void onUpdateProgress(Object o) {

            }
        });
    }

    /**
     * With an empty title, the note's own notebook cid, when it has one, overrides the notebook
     * from the arguments, and the toolbar shows that notebook's name in dark grey; otherwise the
     * given title is shown. The title icon and click behaviour are set afterwards in both cases.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                notebook = notebookManager.getNoteBook(note.getNotebookCid());
            }
            titleView.setTextColor(0xff333333);
            refreshNotebookTitle();
        } else {
            titleView.setText(title);
        }
        updateTitleDrawable();
    }

    /**
     * The first tick comes after 1 s, then every 3 s, or every 5 s for cooperative notes; for
     * example at 1 s, 4 s and 7 s. Each call replaces the timer reference.
     */
    public void startAutoSaveTimer() {
        int delay = isCooperateNote ? 5000 : 3000;
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the editor call is posted through
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null) {
                            editorFragment.performAction(2);
                        }
                    }
                });
            }
        }, 1000L, delay);
    }

    /**
     * Done button handler. A root or closed notebook (opened state 0) asks the editor to save
     * straight away. An open notebook first runs a phone check: status 0 saves, and any other
     * status shows the bind-phone dialog.
     */
    public void onNotebookSelect() {
        if (notebook == null || notebook.getOpenedState() == 0) {
            writeLog("-----onClick-----");
            // Disabled until a save result or an error re-enables it, so a second tap cannot start
            // a second save.
            setSaveButtonEnabled(false);
            if (isCooperateNote) {
                if (editorFragment != null)
                    editorFragment.saveContent(1, true);
            } else {
                if (editorFragment != null)
                    editorFragment.saveContent(1, isExistingNote);
            }
        } else {
            PhoneCheckHelper phoneHelper = new PhoneCheckHelper();
            phoneHelper.checkPhone(getContext(), activity, new PhoneCheckHelper.PhoneCheckCallback() {
                @Override
                public void onStartRequest() {
                    writeLog("-----onStartRequest-----");
                    setSaveButtonEnabled(false);
                }

                @Override
                public void onCheckPhoneResult(int status) {
                    writeLog("-----onCheckPhoneResult-----");
                    // Re-enabled when the check returns, then disabled again just below if saving
                    // goes ahead.
                    setSaveButtonEnabled(true);
                    if (status == 0) {
                        note.setTempAttachment_str(null);
                        note.setTempAttachment(null);
                        setSaveButtonEnabled(false);

                        if (isCooperateNote) {
                            if (editorFragment != null)
                                editorFragment.saveContent(1, true);
                        } else {
                            if (editorFragment != null)
                                editorFragment.saveContent(1, isExistingNote);
                        }
                    } else {
                        PhoneCheckHelper.showBindPhoneDialog(getContext());
                    }
                }
            });
        }
    }

    public EditFinishedListener getEditFinishedListener() {
        return editFinishedListener;
    }

    public void setEditFinishedListener(EditFinishedListener editFinishedListener) {
        this.editFinishedListener = editFinishedListener;
    }

    public interface EditFinishedListener {
        public void onEditFinished();
    }

    /**
     * Runs after onCreateView, so the toolbar views exist when initArguments sets the title.
     * Order: open stores, read arguments, choose the note, build the editor arguments, add the
     * editor, register its callbacks, then start auto-save.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        writeLog("-----onActivityCreated-----");
        noteDao = NoteDbHelper.getInstance(getContext());
        noteManager = NoteDao.getInstance(getContext());
        notebookManager = NoteBookStore.getInstance(getContext());
        initArguments();
        bindRightAction();
        if (note != null) {
            EditorData editorData = note.getEditorData();
            // Snapshot taken before any edit, so discarding can restore it and saves can detect
            // unchanged content.
            oldNote = (Note) NoteCopier.deepCopy(note);
            isEditExisting = true;
            // A cached note with edit status 5 is taken as already being in the draft store.
            if (note.getEditStatus() == 5) {
                isExistingNote = true;
            } else {
                String uuid = note.getCid();
                Note newNote = noteManager.getNote(uuid);
                // A newer stored copy replaces the passed note; for example an update time of 2000
                // in the store beats 1000 in the cache, and the snapshot is retaken from the
                // stored copy.
                if (newNote != null && newNote.getUpdateTime() > note.getUpdateTime()) {
                    note = newNote;
                    isExistingNote = true;
                    oldNote = (Note) NoteCopier.deepCopy(note);
                } else {
                    // The cid is kept as is and the editor ids are aligned with it, so the editor
                    // data and the note share one id.
                    note.setCid(uuid);
                    if (editorData != null) {
                        note.setEditorId(uuid);
                        note.getEditorData().setId(uuid);
                    }
                }
                note.setEditStatus(5);
            }
        } else {
            List<Note> savedNotes = null;
            if (isReadNoteDraft) {
                // 最近选择的草稿箱记录
                savedNotes = noteManager.queryDrafts(5, relateId);
            }
            // Only the first returned draft is used.
            if (savedNotes != null && !savedNotes.isEmpty()) {
                note = savedNotes.get(0);
                isExistingNote = true;
            }

            if (note == null) {
                note = new Note();
                // A new note opened from the floating view reuses the id that onDestroy handed to
                // RecordingManager, so both refer to the same note.
                if (isFromFloatView && !TextUtils.isEmpty(noteIdArg)) {
                    note.setCid(noteIdArg);
                } else {
                    note.setCid(UUID.randomUUID().toString());
                }
                note.setEditStatus(5);
            }
            note.setRelationId(relateId);
            isEditExisting = false;

            EditorData editorData = note.getEditorData();
            if (editorData == null) {
                editorData = new EditorData();
                editorData.setId(note.getCid());
                note.setEditorData(editorData);
            }
            if (isExistingNote) {
                oldNote = (Note) NoteCopier.deepCopy(note);
            }
            // A new note starts with done disabled until the editor reports content.
            setSaveButtonEnabled(false);
        }

        // The floating view takes its edit mode from RecordingManager and overrides isEditExisting
        // with it.
        if (isFromFloatView) {
            isEditForFloat = RecordingManager.isEditMode();
            isEditExisting = isEditForFloat;
        } else {
            isEditForFloat = isEditExisting;
        }
        currentNoteCid = note.getCid();


        if (notebook != null) {
            // The note takes the chosen notebook's tag, or an empty tag for the root.
            note.setTag(notebook.getTag());
        } else {
            note.setTag("");
        }
        if (resourcesType > 0) {
            note.setResourcesType(resourcesType);
            note.setResourcesId(resourcesId);
        }

        if (!TextUtils.isEmpty(extension)) {
            note.setExtension(extension);
        }

        Attachment tempAttachment = prepareTempAttachment(note);

        note.setIsRtf(1);
        Bundle args = new Bundle();
        args.putParcelable("editorData", note.getEditorData());
        // Copied into an ArrayList because putParcelableArrayList requires that type.
        if (note.getImgs() != null) {
            args.putParcelableArrayList("listImg", new ArrayList<>(note.getImgs()));
        }
        args.putParcelableArrayList("listAttachment", attachments);
        if (tempAttachment != null) {
            args.putParcelable("tempAttachment", tempAttachment);
        }
        args.putParcelableArrayList("pictureList", pictureList);
        args.putString("content", content);
        args.putString("courseId", courseId);
        args.putString("classId", classId);
        // 0 stands for no folder.
        args.putLong("folderId", folder == null ? 0L : folder.getAid());
        args.putString("focusPosition", focusPosition);
        args.putString("action", action);
        args.putBoolean("isFromFloatView", isFromFloatView);
        args.putBoolean("canRecord", canRecord);
        args.putString("templateType", templateType);

        args.putBoolean("isCooperateNote", isCooperateNote);
        // isMyNote is put only as false, for a cooperative note owned by another user; in every
        // other case the key is absent.
        if (isCooperateNote) {
            if (!TextUtils.equals(note.getUserId(), AccountManager.getInstance().getAccount().getUid())) {
                args.putBoolean("isMyNote", false);
            }
        }
        if (source == AppConstants.FROM_LIVE) {
            args.putBoolean("isLiveNote", true);
        }

        // Only the lesson-plan, teach-plan and note-sync sources reach the editor; every other
        // source is sent as FROM_DEFAULT.
        if (source == AppConstants.FROM_LESSON_PLAN || source == AppConstants.FROM_TEACH_PLAN || source == AppConstants.FROM_NOTE_SYNC) {
            args.putInt(AppConstants.KEY_FROM, source);
        } else {
            args.putInt(AppConstants.KEY_FROM, AppConstants.FROM_DEFAULT);
        }
        // Null or empty tool lists fall back to this full default set.
        if (listTools == null || listTools.length <= 0) {
            listTools = new int[]{
                    ToolIds.TOOL_IMAGE,
                    ToolIds.TOOL_CAMERA,
                    ToolIds.TOOL_VOICE,
                    ToolIds.TOOL_VIDEO,
                    ToolIds.TOOL_FILE,
                    ToolIds.TOOL_LINK,
                    ToolIds.TOOL_NOTE,
                    ToolIds.TOOL_REMIND,
                    ToolIds.TOOL_FONT,
                    ToolIds.TOOL_LIST,
                    ToolIds.TOOL_TABLE,
                    ToolIds.TOOL_TEMPLATE,
                    ToolIds.TOOL_MORE
            };
        }
        args.putIntArray("list_tools", listTools);

        editorFragment = new BaseFragment(args);
        // commitAllowingStateLoss commits even if state was already saved, accepting that the
        // editor is not restored from saved state.
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment)
                .commitAllowingStateLoss();

        registerEditorCallbacks();
        // Lesson-plan mode has no auto-save; it saves only on an explicit action.
        if (!isLessonPlanMode) {
            startAutoSaveTimer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the notebook picker. Cid "-1" means the root and sets notebook to null; a
        // chosen notebook's tag replaces the note's tag only when not empty, and the root clears
        // it. The editor is refreshed and the folder dialog dismissed even when nothing was
        // picked.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> list = data.getParcelableArrayListExtra("selectedNotebooks");
                if (list != null && !list.isEmpty()) {
                    NoteBook noteBook = list.get(0);
                    if (TextUtils.equals("-1", noteBook.getCid())) {
                        notebook = null;
                    } else {
                        notebook = noteBook;
                    }
                    if (notebook != null) {
                        if (note != null && !TextUtils.isEmpty(notebook.getTag())) {
                            note.setTag(notebook.getTag());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                        }
                    }
                    // The public icon is used only for a notebook with opened state above 0; the
                    // down arrow stays because the folder can still be changed.
                    if (notebook != null && notebook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);

                    refreshNotebookTitle();
                }
            }
            refreshEditor();
            if (folderDialog != null) {
                folderDialog.dismiss();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard, then leaves the exit decision to the editor through action 0;
        // returns true in every case.
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.performAction(0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Hides the guide cover and records through NoteFloatManager that the guide was shown.
        if (v == coverView) {
            coverView.setVisibility(View.GONE);
            NoteFloatManager.getInstance().markGuideShown(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so root layout parameters from the XML are not applied;
        // bindViews must run before onActivityCreated touches any view.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        bindViews(view);
        return view;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Tears down in order: cancel auto-save, clear the static cid, optionally hand off to the
     * floating recorder, clear the floating callback and close popups, then call super.
     */
    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        currentNoteCid = null;
        coverView.setVisibility(View.GONE);
        // When isShowFloat was set, the same argument keys that initArguments reads are handed to
        // RecordingManager with isFromFloatView true and this note's id, so a new editor can
        // reopen the same note; its close and state listeners are then cleared.
        if (isShowFloat && RecordingManager.getInstance() != null) {
            Bundle args = new Bundle();
            args.putParcelable("noteBook", notebook);
            args.putInt(AppConstants.KEY_FROM, source);
            args.putBoolean("useNewEditor", true);
            args.putBoolean("isPersonGroupDynamic", isPersonGroupDynamic);
            args.putString("releateId", relateId);
            args.putBoolean("canChangeFolder", canChangeFolder);
            args.putBoolean("isSaveDraft", isSaveDraft);
            args.putBoolean("isShowSaveDraftPmt", isShowSaveDraftPmt);
            args.putBoolean("isReadNoteDraft", isReadNoteDraft);
            args.putBoolean("needReturnData", needReturnData);
            args.putBoolean("isFromFloatView", true);
            args.putString("courseId", courseId);
            args.putString("classId", classId);
            args.putString("noteId", note.getCid());
            args.putString("resourcesId", resourcesId);
            args.putInt("resourcesType", resourcesType);
            args.putIntArray("list_tools", listTools);
            args.putString("extension", extension);
            RecordingManager.getInstance().setArguments(args);
            RecordingManager.getInstance().setNoteId(note.getCid());
            RecordingManager.getInstance().show();
            RecordingManager.getInstance().setOnCloseListener((RecordingManager.OnCloseListener) null);
            RecordingManager.getInstance().setOnStateListener((RecordingManager.OnStateListener) null);
        }
        // Marks the guide as shown and clears this fragment as NoteFloatManager's callback, so the
        // manager no longer calls into a destroyed fragment.
        NoteFloatManager.getInstance().markGuideShown(activity);
        NoteFloatManager.getInstance().setCallback((NoteFloatManager.NoteFloatCallback) null);
        if (discardDialog != null && discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        if (undoDialog != null && undoDialog.isShowing()) {
            undoDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the pause time for saveNote's 35-second cut-off.
        lastPauseTime = System.currentTimeMillis();
        if (discardDialog != null && discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        if (undoDialog != null && undoDialog.isShowing()) {
            undoDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset to 0, which turns the cut-off off while the screen is visible.
        lastPauseTime = 0L;
    }

    /**
     * EventBus handler; acts only on events for this note's cid and never when the source is note
     * sync, passing the result to onEndingResult.
     */
    @Subscribe
    public void refreshNoteList(NoteRefreshEvent event) {
        String cid = event.getNoteCid();
        Object object = event.getResult();
        if (StringUtils2.isEqual(cid, note.getCid()) && source != AppConstants.FROM_NOTE_SYNC) {
            onEndingResult(object);
        }
    }

    /**
     * Reads the note and options. The note comes first from NoteCache under "note" and is removed
     * there, so a cached note is used once; without one, a "noteId" argument is looked up in
     * NoteDbHelper and then in NoteDao. The toolbar title is set at the end.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        note = (Note) NoteCache.getInstance().get("note");
        NoteCache.getInstance().remove("note");
        if (bundle != null) {
            notebook = (NoteBook) bundle.getParcelable("noteBook");

            // A notebook whose cid is "-1" or empty is treated as the root and stored as null.
            if (notebook != null && (TextUtils.equals("-1", notebook.getCid()) || TextUtils.isEmpty(notebook.getCid()))) {
                notebook = null;
            }
            title = bundle.getString("title");
            extension = bundle.getString("extension");
            source = bundle.getInt(AppConstants.KEY_FROM);
            folder = (ClassPPT) bundle.getParcelable("folder");

            isSaveDraft = bundle.getBoolean("isSaveDraft", false);
            isShowSaveDraftPmt = bundle.getBoolean("isShowSaveDraftPmt", true);
            isFromMenu = bundle.getBoolean("isFromMenu", false);
            loadType = bundle.getInt("loadType", 0);
            needReturnData = bundle.getBoolean("needReturnData", false);
            noteSyncUrl = bundle.getString("noteSyncUrl");
            content = bundle.getString("content", null);
            pageMark = (PageMark) bundle.getParcelable("pageMark");
            cBook = (CBook) bundle.getParcelable("cBook");
            other = bundle.getString("other", null);
            isReadNoteDraft = bundle.getBoolean("isReadNoteDraft", false);
            // The key is spelled "releateId", as onDestroy writes it.
            relateId = bundle.getString("releateId", "");
            isPersonGroupDynamic = bundle.getBoolean("isPersonGroupDynamic", false);
            editPos = bundle.getInt("editPos", -1);
            attachments = bundle.getParcelableArrayList("listAttachment");
            pictureList = bundle.getParcelableArrayList("pictureList");
            canChangeFolder = bundle.getBoolean("canChangeFolder", true);
            courseId = bundle.getString("courseId", "");
            classId = bundle.getString("classId", "");
            teachPlanId = bundle.getString("teachPlanId");
            // Both plan sources turn on lesson-plan mode, which controls auto-save, publishing and
            // several toasts.
            if (source == AppConstants.FROM_TEACH_PLAN || source == AppConstants.FROM_LESSON_PLAN) {
                isLessonPlanMode = true;
            }
            editorName = bundle.getString("editorName");
            listTools = bundle.getIntArray("list_tools");
            focusPosition = bundle.getString("focusPosition");
            resourcesType = bundle.getInt("resourcesType");
            resourcesId = bundle.getString("resourcesId");

            action = bundle.getString("action");

            isFromFloatView = bundle.getBoolean("isFromFloatView", false);
            templateType = bundle.getString("templateType");
            noteIdArg = bundle.getString("noteId");
            canRecord = bundle.getBoolean("canRecord", true);
            isCooperateNote = false;

            if (note == null && !TextUtils.isEmpty(noteIdArg)) {
                note = NoteDbHelper.getInstance(this.context).getNote(noteIdArg);
                if (note == null) {
                    note = NoteDao.getInstance(activity).getNote(noteIdArg);
                }
            }
        }

        if (!TextUtils.isEmpty(editorName)) {
            if (source == AppConstants.FROM_LESSON_PLAN) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
                // With a custom editor name, the folder icon is shown only for notes of category
                // 1.
                if (note.getCategory() == 1) {
                    if (notebook != null && notebook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                }
            }
        } else {
            // Without an editor name the title comes from the notebook, or from the title argument
            // when that is not empty.
            setTitle(title);
        }
    }

    /**
     * Sets the title's icons and click action. When the folder cannot change it shows a fixed icon
     * at once. Otherwise it loads notebooks on the executor, and only if any exist adds the down
     * arrow, a click action (folder popup from the note home, forward dialog from elsewhere) and
     * the floating guide.
     */
    private void updateTitleDrawable() {
        if (!canChangeFolder) {
            if (notebook != null && notebook.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
            }
            titleView.setCompoundDrawablePadding(12);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                notebooks = new ArrayList(notebookManager.getNotebooks());
                if (notebooks != null && !notebooks.isEmpty()) {
                    // The root entry has cid "" and opened state -1 and is added only when the
                    // store returned notebooks, so an empty store leaves the list empty and the
                    // title has no click action.
                    NoteBook rootFolder = new NoteBook();
                    rootFolder.setCid("");
                    rootFolder.setOpenedState(-1);
                    rootFolder.setName(getString(R.string.comment_root_folder));
                    notebooks.add(0, rootFolder);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // Checks the context before touching views, since the screen may have closed while
                // the list loaded.
                if (ActivityUtils.isInvalid(context)) return;
                if (notebooks != null && notebooks.size() > 0) {
                    if (notebook != null && notebook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);

                    if (source == AppConstants.FROM_NOTE_HOME) {
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFolderPopup(v);
                            }
                        });
                    } else {
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGroupDialog();
                            }
                        });
                    }
                    NoteFloatManager.getInstance().showGuide();
                }
            }
        }.executeOnExecutor(executor);
    }

    private void showGroupDialog() {
        NoteForwardHelper.openForward(activity, this, "");
    }

    /**
     * Opens the folder and forward popup from the title. It hides the keyboard and editor panels
     * first, reuses or creates the dialog, and marks the current notebook as selected ("-1" for
     * the root). If the keyboard is still showing, it defers to onFolderDialogCheck.
     */
    private void showFolderPopup(final View view) {

        if (notebook != null && notebook.getOpenedState() > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        titleView.setCompoundDrawablePadding(12);
        isShowingFolderDialog = true;
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.hidePanels();
        }
        if (folderDialog == null) {
            folderDialog = new NoteFolderDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        }
        folderDialog.setCallback(new NoteFolderDialog.FolderDialogCallback() {
            @Override
            public void onForwardClick() {
                showGroupDialog();
            }

            @Override
            public void onGroupClick() {
                showGroupSelector();
            }

            @Override
            public void onHistoryClick(final ForwardHistory history) {
                NoteForwardHelper.forwardToHistory(activity, NoteEditorFragment.this, history, new NoteForwardHelper.ForwardCallback() {
                    @Override
                    public void onNotebookSelected(NoteBook noteBook, boolean isStartNoteList) {
                        // Only when the history target opens the note list does the chosen
                        // notebook replace the current one; cid "-1" again means the root.
                        if (isStartNoteList) {
                            if ("-1".equals(noteBook.getCid())) {
                                notebook = null;
                            } else {
                                notebook = noteBook;
                            }
                            if (notebook != null) {
                                note.setTag(notebook.getTag());
                            } else {
                                note.setTag(null);
                            }
                            refreshNotebookTitle();
                        }
                        folderDialog.dismiss();
                    }

                    @Override
                    public void onGroupSelected(Group group, boolean isStartNoteList) {
                        folderDialog.dismiss();
                        if (isStartNoteList) {
                            // Edit status 5 is set before finishing, as in the other forward
                            // paths.
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }
                }, true);
            }
        });
        folderDialog.setSelectedCid(notebook == null ? "-1" : notebook.getCid());
        folderDialog.setCanceledOnTouchOutside(true);
        folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (notebook != null && notebook.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
                titleView.setCompoundDrawablePadding(12);
                // Restores the done label and the colour saved in showFolderDialog.
                rightAction.setText(getString(R.string.create_group_complete));
                rightAction.setTextColor(rightActionColor);
                refreshEditor();
                // Dropped, so the next showFolderPopup builds a new dialog with fresh callbacks.
                folderDialog = null;
            }
        });
        // 键盘未收起时，由编辑器回调再弹出
        if (!isKeyboardShowing()) {
            showFolderDialog();
        }
    }

    public void showFolderDialog() {
        // Cleared first, so a later onFolderDialogCheck does not show the popup a second time.
        isShowingFolderDialog = false;
        if (folderDialog == null) {
            return;
        }
        folderDialog.show();
        // Saved before the button is relabelled and recoloured, so onDismiss can put it back.
        rightActionColor = rightAction.getCurrentTextColor();
        rightAction.setText("收起");
        rightAction.setTextColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));
    }

    /**
     * On confirm, removes the working note; when editing an existing note it also saves the
     * snapshot back, then closes the activity.
     */
    public void showDiscardConfirmDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage("是否放弃编辑？");
        builder.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEditExisting) {
                            noteManager.removeNote(note);
                            noteManager.save(oldNote);
                            activity.finish();
                        } else {
                            noteManager.removeNote(note);
                        }
                        activity.finish();
                    }
                });
        builder.show();
    }

    @Override
    public void onShowGuide() {
        // Shown only while the guide state is 0. The keyboard is hidden after 350 ms, the cover
        // made visible and the current title copied into the cover's title view.
        if (NoteFloatManager.getInstance().getGuideState(activity) == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                }
            }, 350L);
            coverView.setVisibility(View.VISIBLE);
            titleView3.setVisibility(View.GONE);
            titleView4.setText(titleView.getText());
            // The cover title gets folder icons only for plan sources.
            if (source == AppConstants.FROM_TEACH_PLAN || source == AppConstants.FROM_LESSON_PLAN) {
                if (notebook != null && notebook.getOpenedState() > 0) {
                    titleView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }


    /**
     * Receives GroupSelector results. A single group is forwarded and the screen finishes with
     * edit status 5; in the multi-result form only the first group is used and topics, folders and
     * friends are ignored.
     */
    public GroupSelector.GroupSelectCallback groupSelectCallback = new GroupSelector.GroupSelectCallback() {
        @Override
        public void onGroupSelected(List<Group> groups) {
            Group selectedGroup = groups.get(0);
            NoteForwardHelper.forwardToGroup(activity, NoteEditorFragment.this, selectedGroup);
            note.setEditStatus(5);
            activity.finish();
        }

        @Override
        public void onGroupsSelected(List<Group> xxtGroups, List<Topic> topics,
                                     List<TopicFolder> folders, List<Group> selectFriends) {
            if (xxtGroups != null && xxtGroups.size() > 0) {
                Group selectedGroup = xxtGroups.get(0);
                NoteForwardHelper.forwardToGroup(activity, NoteEditorFragment.this, selectedGroup);
                note.setEditStatus(5);
                activity.finish();
            }
        }
    };

    /**
     * Handles only the left action, which runs the back flow; the done button has its own
     * listener.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == NoteEditorFragment.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };


    /**
     * Wires the toolbar and the loading and cover views, sets the done button's label and size,
     * hides the second right action and registers this fragment as NoteFloatManager's callback.
     */
    public void bindViews(View view) {
        // 绑定控件对象
        editLayout = view.findViewById(R.id.ll_edit_layout);

        loadingView = view.findViewById(com.fanzhou.R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = view.findViewById(R.id.rlcover);


        titleView3 = (TextView) view.findViewById(R.id.tvTitle3);
        titleView4 = (TextView) view.findViewById(R.id.tvTitle4);

        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarActionListener);

        leftAction.setVisibility(View.VISIBLE);
        rightAction.setText(R.string.commen_done);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        rightAction.setVisibility(View.VISIBLE);

        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);

        NoteFloatManager.getInstance().setCallback(this);
    }

    /**
     * Replaces the note with a fresh one under a new UUID used as cid, editor id and editor-data
     * id, pushes the empty editor data into the existing editor and restarts auto-save outside
     * lesson-plan mode.
     */
    public void createNewNote() {
        note = new Note();
        String uuid = UUID.randomUUID().toString();
        note.setCid(uuid);
        note.setEditorId(uuid);
        note.setEditStatus(5);
        note.setIsRtf(1);
        isExistingNote = false;
        isEditExisting = false;
        isFromFloatView = false;
        EditorData editorData = new EditorData();
        editorData.setId(uuid);
        note.setEditorData(editorData);
        if (editorFragment != null) {
            editorFragment.setEditorData(editorData);
        }
        isFromFloatView = false;
        if (!isLessonPlanMode) {
            startAutoSaveTimer();
        }
    }

    /**
     * With sync, the save waits: saveType 2 is set and NoteSaveEvent(false) posted, and
     * onUploadDone finishes the job when it sees saveType 2. Without sync it goes straight to a
     * local draft save that then closes the screen.
     */
    private void onSaveRequested(EditorData editorData, boolean sync) {
        if (sync) {
            saveType = 2;
            EventBus.getDefault().post(new NoteSaveEvent(false));
        } else {
            saveDraftOrFinish(editorData, false, sync);
        }
    }

    /**
     * Handles the sync result for the modes doSaveNote left waiting: person-group with loadType
     * other than 3, or lesson-plan mode. On success, plan and note-sync sources hand off to their
     * publish method with the spinner kept; other sources show success, may open the note, return
     * data and finish.
     */
    private void onEndingResult(Object event) {
        if (isFinishing())
            return;

        // The same condition under which doSaveNote returned early with the sending text.
        if ((isPersonGroupDynamic && loadType != 3) || isLessonPlanMode) {
            loadingView.setVisibility(View.GONE);
            if (event == null) {
                ToastUtils.show(context, "提交失败，请稍后再试");
                setSaveButtonEnabled(true);
            } else {
                TData td = (TData) event;
                if (td.getResult() == 1) {

                    if (source == AppConstants.FROM_NOTE_SYNC) {
                        loadingView.setVisibility(View.VISIBLE);
                        publishCommonNote();
                        return;
                    }

                    if (source == AppConstants.FROM_TEACH_PLAN) {
                        loadingView.setVisibility(View.VISIBLE);
                        publishTeachPlan();
                        return;
                    }

                    if (source == AppConstants.FROM_LESSON_PLAN) {
                        loadingView.setVisibility(View.VISIBLE);
                        publishLessonPlan();
                        return;
                    }

                    ToastUtils.show(context,
                            getString(R.string.note_endingsuccess));
                    if (isPersonGroupDynamic && !isFromMenu) {
                        Intent intent = new Intent(context, ShowNoteActivity.class);
                        intent.putExtra("noteId", note.getCid());
                        if (notebook == null) {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        } else {
                            intent.putExtra("notebookCid", notebook.getCid());
                            intent.putExtra("notebookName", notebook.getName());
                        }
                        if (source == AppConstants.FROM_NOTE_HOME) {
                            intent.putExtra(AppConstants.KEY_FROM, source);
                        }
                        intent.putExtra("loadType", loadType);
                        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                        startActivity(intent);
                    }

                    if (source == AppConstants.FROM_FORWARD) {
                        ToastUtils.show(context, R.string.forward_successful);
                    }

                    if (needReturnData) {
                        Intent data = new Intent();
                        data.putExtra("note", note);
                        data.putExtra("noteId", note.getCid());
                        if (pageMark != null) {
                            data.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            data.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(other)) {
                            data.putExtra("other", other);
                        }
                        activity.setResult(Activity.RESULT_OK, data);
                        if (editFinishedListener != null) {
                            editFinishedListener.onEditFinished();
                        } else {
                            activity.finish();
                        }
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        if (editFinishedListener != null) {
                            editFinishedListener.onEditFinished();
                        } else {
                            activity.finish();
                        }
                    }
                } else {
                    writeLog("-----toDetail---==true");
                    setSaveButtonEnabled(true);
                    if (TextUtils.isEmpty(td.getErrorMsg())) {
                        String tip = "您当前网络状态不佳，请稍后再试";
                        ToastUtils.show(context, tip);
                    } else {
                        ToastUtils.show(context, td.getErrorMsg());
                    }
                }
            }
        }
    }

    /**
     * Exit flow for back. Cooperative notes refuse while recording or while uploads are pending,
     * then close only when all images are uploaded. Lesson plans are stored and synced without a
     * prompt. Other notes either close quietly or offer save, continue recording, or discard.
     */
    public void onSaveAction(final EditorData editorData, final boolean sync) {
        if (isCooperateNote) {
            if (sync) {
                ToastUtils.show(activity, "正在录音，请上传后再试");
                return;
            }
            if (hasPendingUploads(editorData)) {
                ToastUtils.show(activity, "正在上传视频/录音，请稍后再试");
                return;
            }
            checkUploads(editorData, new TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object o) {
                    if (o == null) {
                        return;
                    }
                    boolean success = (Boolean) o;
                    if (success) {
                        activity.finish();
                    } else {
                        ToastUtils.show(activity, "正在上传图片，请稍后再试");
                    }
                }

                @Override
                public void onUpdateProgress(Object o) {

                }
            });
            return;
        }
        isShowFloat = false;

        // Lesson-plan mode stores, syncs, clears the editor draft and closes without any prompt.
        if (isLessonPlanMode) {
            noteDao.updateNote(note);
            NoteSyncManager.getInstance(context).syncNote(note.getCid(), null);
            editorFragment.clearDraft();
            activity.finish();
            return;
        }

        String noteTitle = editorData.getTitle();
        String noteContent = editorData.getContent();
        if (isEditExisting) {
            // An unchanged title and content without recording closes at once; the working copy is
            // removed only for a note not already in the draft store.
            if (TextUtils.equals(noteTitle, oldNote.getEditorData().getTitle())
                    && TextUtils.equals(noteContent, oldNote.getEditorData().getContent()) && !sync) {
                if (!isExistingNote) {
                    noteManager.removeNote(note);
                }
                activity.finish();
                return;
            }
            if (undoDialog == null) {
                undoDialog = new ActionPopup(activity);
            }
            undoDialog.setTitle(getString(com.fanzhou.R.string.note_undo));
            undoDialog.setTitleColor(0xFFFF3B30);
            // The save-draft choice gets a label only when there is a title, content or a
            // recording; otherwise its label is null.
            if (!TextUtils.isEmpty(noteTitle) || !TextUtils.isEmpty(noteContent) || sync) {
                undoDialog.setPrimaryText(getString(R.string.save_note_draft));
            } else {
                undoDialog.setPrimaryText(null);
            }
            // Continue recording is offered only while recording and only when the recorder
            // reports state 1.
            if (sync && RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
                undoDialog.setSecondaryText(getString(R.string.note_voice_continue));
            } else {
                undoDialog.setSecondaryText("");
            }
            undoDialog.setActionListener(new ActionPopup.ActionListener() {
                @Override
                public void onPrimary() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    onSaveRequested(editorData, sync);
                }

                @Override
                public void onSecondary() {
                    // Sets isShowFloat so onDestroy shows the floating recorder, then saves a
                    // draft without sync.
                    isShowFloat = true;
                    note.setEditStatus(5);
                    onSaveRequested(editorData, false);
                }

                @Override
                public void onTertiary() {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    editorFragment.clearDraft();
                    // Discarding an edit of a stored draft puts the snapshot back with
                    // isNormalSave 0; any other case just removes the working copy.
                    if (isExistingNote) {
                        noteManager.removeNote(note);
                        if (oldNote != null) {
                            oldNote.setIsNormalSave(0);
                            noteManager.save(oldNote);
                        }
                    } else {
                        noteManager.removeNote(note);
                    }
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }
            });
            undoDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(undoDialog);
        } else {
            // For a new note, only a title, content or a recording leads to a draft decision; a
            // fully empty note is removed and the screen closes.
            if (!TextUtils.isEmpty(noteTitle) || !TextUtils.isEmpty(noteContent) || sync) {
                // Without the prompt, isSaveDraft alone decides between keeping a draft and
                // discarding.
                if (!isShowSaveDraftPmt) {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);

                    if (isSaveDraft) {
                        note.setEditStatus(5);
                        activity.setResult(Activity.RESULT_OK);
                        onSaveRequested(editorData, sync);
                    } else {
                        editorFragment.clearDraft();
                        noteManager.removeNote(note);
                        activity.finish();
                    }

                } else if (isSaveDraft) {
                    if (discardDialog == null) {
                        discardDialog = new ActionPopup(activity);
                    }
                    discardDialog.setTitle(getString(R.string.write_note_abadon));
                    discardDialog.setTitleColor(0xFFFF3B30);
                    discardDialog.setPrimaryText(getString(R.string.write_note_draft));
                    if (sync && RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
                        discardDialog.setSecondaryText(getString(R.string.note_voice_continue));
                    } else {
                        discardDialog.setSecondaryText("");
                    }
                    discardDialog.setActionListener(new ActionPopup.ActionListener() {
                        @Override
                        public void onPrimary() {
                            note.setTempAttachment_str(null);
                            note.setTempAttachment(null);
                            note.setEditStatus(5);
                            activity.setResult(Activity.RESULT_OK);
                            onSaveRequested(editorData, sync);
                        }

                        @Override
                        public void onSecondary() {
                            isShowFloat = true;
                            note.setEditStatus(5);
                            onSaveRequested(editorData, false);
                        }

                        @Override
                        public void onTertiary() {
                            note.setTempAttachment_str(null);
                            note.setTempAttachment(null);
                            editorFragment.clearDraft();
                            noteManager.removeNote(note);
                            // Discard here removes the working draft but still stores the note
                            // with edit status 2 through noteDao and syncs it.
                            note.setEditStatus(2);
                            noteDao.saveNote(note);
                            NoteSyncManager.getInstance(activity).syncNote(note.getCid(), null);
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    discardDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                    PopupManager.getInstance().register(discardDialog);
                } else {
                    editorFragment.clearDraft();
                    noteManager.removeNote(note);
                    activity.finish();
                }
            } else {
                noteManager.removeNote(note);
                activity.finish();
            }
        }
    }

    /**
     * Done flow. Cooperative notes refuse while recording or while video or voice uploads are
     * pending, then save only once all images are uploaded. Other notes, when recording, either
     * refuse (menu or lesson plan) or set saveType 1 and post NoteSaveEvent(true), so onUploadDone
     * resumes the save.
     */
    public void onConfirmSave(final EditorData editorData, final boolean isRecoding) {
        if (isCooperateNote) {
            if (isRecoding) {
                setSaveButtonEnabled(true);
                ToastUtils.show(this.activity, "正在录音，请上传后再试");
                return;
            }
            if (hasPendingUploads(editorData)) {
                setSaveButtonEnabled(true);
                ToastUtils.show(this.activity, "正在上传视频/录音，请稍后再试");
                return;
            }
            checkUploads(editorData, new TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object o) {
                    if (o == null) {
                        return;
                    }
                    boolean success = (Boolean) o;
                    if (success) {
                        saveDraftOrFinish(editorData, true, isRecoding);
                    } else {
                        setSaveButtonEnabled(true);
                        ToastUtils.show(NoteEditorFragment.this.activity, "正在上传图片，请稍后再试");
                    }
                }

                @Override
                public void onUpdateProgress(Object o) {

                }
            });
            return;
        }
        if (isRecoding) {
            if (isFromMenu || isLessonPlanMode) {
                ToastUtils.show(this.activity, "正在录音...");
                writeLog("-----onClickOk-----isRecoding==true");
                setSaveButtonEnabled(true);
            } else {
                saveType = 1;
                EventBus.getDefault().post(new NoteSaveEvent(true));
            }
        } else {
            // Outside the menu and lesson-plan modes, pending uploads do not block saving.
            if ((isFromMenu || isLessonPlanMode) && hasPendingUploads(editorData)) {
                ToastUtils.show(this.activity, "有附件未完成上传");
                writeLog("-----onClickOk-----isRecoding==false");
                setSaveButtonEnabled(true);
            } else {
                // Goes to saveNote with sync true and, in the isAutoSave position, the recording
                // flag, which is false here.
                saveDraftOrFinish(editorData, true, isRecoding);
            }
        }
    }

    /**
     * Reports through the callback whether every image in the HTML is uploaded. Empty content
     * reports true at once; otherwise images are parsed on a background task. Example: one image
     * with a URL and one with only a local path gives false.
     */
    private void checkUploads(final EditorData editorData, final TaskCallback callback) {
        if (editorData == null || TextUtils.isEmpty(editorData.getNoteContent())) {
            if (callback != null) {
                callback.onPostExecute(true);
            }
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                ContentItems items = new ContentItems(activity);
                items.setContentText(editorData.getNoteContent());
                List<NoteImage> imgs = items.getNoteImages();
                if (imgs != null && !imgs.isEmpty()) {
                    for (TopicImage image : imgs) {
                        // An image with a URL counts as uploaded; one with neither URL nor local
                        // path is also accepted.
                        if (!TextUtils.isEmpty(image.getImgUrl())) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(image.getLocalPath())) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Nothing is reported once the activity is gone, so callers never act on a closed
                // screen.
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                if (callback != null) {
                    callback.onPostExecute(success);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when any type 26 attachment has voice data without objectId2, or any type 29 attachment
     * has video data without objectId2; attachments without that data are skipped. Example: a type
     * 29 attachment whose video objectId2 is empty makes it true.
     */
    private boolean hasPendingUploads(EditorData editorData) {
        ArrayList<Attachment> attachmentList = editorData.getAttachmentList();
        if (attachmentList == null || attachmentList.isEmpty()) {
            return false;
        }
        boolean any = false;
        for (Attachment attachment : attachmentList) {
            if (attachment.getAttachmentType() == 26) {
                if (attachment.getAtt_voice() == null || !TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                    continue;
                } else {
                    any = true;
                    break;
                }
            }
            if (attachment.getAttachmentType() == 29) {
                if (attachment.getAtt_video() == null || !TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                    continue;
                } else {
                    any = true;
                    break;
                }
            }
        }
        return any;
    }

    /**
     * Cancels auto-save so no tick runs during the final save, then calls saveNote with false in
     * the requestSync position and requestSync in the isAutoSave position.
     */
    private void saveDraftOrFinish(EditorData editorData, boolean sync, boolean requestSync) {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveNote(editorData, sync, false, requestSync);
    }

    /**
     * Entry point for every editor save. It drops saves from a closed screen or one paused for
     * over 35 seconds, rejects over-long content on a full save, handles a note with no title and
     * no content, skips unchanged re-saves of existing notes, and otherwise updates NoteCache and
     * calls doSaveNote.
     */
    private void saveNote(final EditorData editorData, boolean sync, boolean requestSync,
                          boolean isAutoSave) {
        if (ActivityUtils.isInvalid(activity))
            return;
        // Example: paused at 100,000 ms, a save at 140,000 ms is 40,000 ms later, over 35,000, so
        // it is ignored.
        if (lastPauseTime > 0L && System.currentTimeMillis() - lastPauseTime > 35000L) {
            return;
        }

        String noteTitle = editorData.getTitle();
        String htmlSrc = editorData.getNoteContent();
        String noteContent = editorData.getContent();
        // Counted in UTF-16 characters of the HTML; 20,001 blocks a full save and re-enables done,
        // while drafts are not limited.
        if (sync && htmlSrc != null && htmlSrc.length() > 20000) {
            ToastUtils.show(context, "内容过长，请确保20000字以内");
            writeLog("-----saveNote-----length > 20000-----------");
            setSaveButtonEnabled(true);
            return;
        }

        // With neither title nor content, a full save falls back to the snapshot when there is
        // one, otherwise just closes; a plain draft save closes only when the floating view is
        // about to be shown.
        if (TextUtils.isEmpty(noteContent) && TextUtils.isEmpty(noteTitle)) {
            if (sync) {
                if (oldNote != null) {
                    // The field itself is replaced by the snapshot, so later code in this fragment
                    // also sees the unedited note.
                    note = oldNote;
                    writeLog("-----saveNote-----mOldNote != null-----------");
                    doSaveNote(note, sync, requestSync);
                    return;
                }
                if (editFinishedListener != null) {
                    editFinishedListener.onEditFinished();
                } else {
                    activity.finish();
                }
            }
            if (!requestSync && !sync && isShowFloat) {
                writeLog("-----saveNote-----!isAutoSave && !sync && isShowFloat-----------");
                activity.finish();
            }
            return;
        }
        // With requestSync on an existing note, identical content and title and a false isAutoSave
        // only re-enable the button.
        if (this.isEditExisting && oldNote != null && requestSync) {
            if (TextUtils.equals(noteContent, oldNote.getEditorData() != null ? oldNote.getEditorData().getContent() : null)
                    && TextUtils.equals(noteTitle, oldNote.getTitle()) && !isAutoSave) {
                writeLog("-----saveNote-----edit && mOldNote != null && isAutoSave");
                setSaveButtonEnabled(true);
                return;
            }
        }
        NoteCache.getInstance().updateNote(note, editorData);
        doSaveNote(note, sync, requestSync);
    }

    /**
     * Stores the note and finishes the flow. Cooperative notes skip local storage and are queued
     * or submitted. Others get type 0 and the notebook cid, then are saved on a background task: a
     * draft through noteManager, a full save through noteDao. The UI step reports failure, runs
     * reminders and red packets, and on a full save syncs and closes or waits.
     */
    public void doSaveNote(final Note target, final boolean sync, final boolean requestSync) {
        if (ActivityUtils.isInvalid(activity)) return;
        if (sync) {
            // The spinner is shown only for the two modes that wait on the sync result.
            if (isPersonGroupDynamic || isLessonPlanMode) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }

        if (isCooperateNote) {
            if (requestSync) {
                checkNoteEditorData(target);
            } else if (sync) {
                submitNote(target);
            }
            return;
        }

        target.setType(0);
        if (this.notebook != null) {
            target.setNotebookCid(notebook.getCid());
        } else {
            target.setNotebookCid("");
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                boolean success = true;
                // When called from saveNote, target and the note field are the same object, so
                // status and cid changes made on note also apply to target; edit status 2 skips
                // all writing.
                if (target.getEditStatus() != 2) {
                    if (sync) {
                        // Status 5 becomes 1 for an edited note not in the draft store and 3
                        // otherwise; for example a new note goes from 5 to 3.
                        if (note.getEditStatus() == 5) {
                            if (isEditExisting && !isExistingNote) {
                                note.setEditStatus(1);
                            } else {
                                note.setEditStatus(3);
                            }
                        }
                        // A draft that has vanished from the store gets a new UUID, and the editor
                        // data id is realigned to it.
                        if (isExistingNote && noteManager.getNote(note.getCid()) == null) {
                            note.setCid(UUID.randomUUID().toString());
                        }
                        EditorData editorData = note.getEditorData();
                        if (editorData != null) {
                            editorData.setId(note.getCid());
                            note.setEditorData(editorData);
                        }
                        target.setRelationId("");
                    }

                    // isNormalSave records whether this save came with requestSync, 1, or not, 0.
                    if (requestSync) {
                        target.setIsNormalSave(1);
                    } else {
                        target.setIsNormalSave(0);
                    }

                    // Fails when there is no editor data, or when the note has content but the
                    // editor data's content is empty; for example "x" against "" fails.
                    if (target.getEditorData() == null || (target.getEditorData() != null && !TextUtils.isEmpty(target.getContent())
                            && TextUtils.isEmpty(target.getEditorData().getContent()))) {
                        success = false;
                    } else if (!isCooperateNote) {
                        if (!sync) {
                            success = noteManager.save(target);
                        } else {
                            success = noteDao.saveNote(target);
                        }
                    }

                    if (isLessonPlanMode) {
                        writeLog("-----saveNote-----doInBackground---------isFromClass");
                        return success;
                    }
                    // Only new notes record their folder as recent, with the root stood in by cid
                    // "-1" and operable 1; group and note-sync sources and non-operable folders
                    // skip it.
                    if (!isEditExisting) {
                        NoteBook folder = notebook;
                        if (folder == null) {
                            folder = new NoteBook();
                            folder.setCid("-1");
                            folder.setName("根目录");
                            folder.setOpenedState(0);
                            folder.setOperable(1);
                            folder.setDisplayable(1);
                        }
                        if (source != AppConstants.FROM_GROUP
                                && source != AppConstants.FROM_NOTE_SYNC
                                && folder.getOperable() != 0) {
                            new NoteRecentCache().record(context, folder);
                            new MessageForwarder().record(context, folder);
                            if (notebook != null) {
                                NoteForwardHelper.saveRecentNotebook(context, notebook.getCid());
                            } else {
                                NoteForwardHelper.saveRecentNotebook(context, "-1");
                            }
                        }
                    }
                }
                return success;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (ActivityUtils.isInvalid(context))
                    return;

                writeLog("-----saveNote---onPostExecute-----------------------");
                // A note at edit status 2 skips everything that follows; only the spinner and the
                // button are reset.
                if (target.getEditStatus() == 2) {
                    loadingView.setVisibility(View.GONE);
                    writeLog("-----saveNote---onPostExecute1--note.getEditStatus() == 2");
                    setSaveButtonEnabled(true);
                    return;
                }
                // Only full saves report failure; a failed draft save carries on to reminders and
                // the closing steps.
                if (!result && sync) {
                    if (isLessonPlanMode) {
                        ToastUtils.show(context, "教案提交失败，请稍后再试");
                    } else {
                        ToastUtils.show(context, "笔记入库失败，请稍后再试");
                    }
                    loadingView.setVisibility(View.GONE);
                    writeLog("-----saveNote---onPostExecute2--!aVoid && sync------------");
                    setSaveButtonEnabled(true);
                    return;
                }

                syncReminders();
                uploadRedPacketAttachments();

                if (sync) {
                    NoteStatistics.getInstance().onNoteSaved(context, notebook);
                    currentNoteCid = null;
                    // The working draft is removed through a deep copy, and sync runs only when
                    // the edit status is not 0.
                    Note note = (Note) NoteCopier.deepCopy(target);
                    noteManager.removeNote(note);
                    if (target.getEditStatus() != 0) {
                        NoteSyncManager.getInstance(context).syncNote(target.getCid(), new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object event) {
                                onEndingResult(event);
                            }
                        });
                        // Waiting modes stop here and show the sending text; onEndingResult later
                        // finishes the flow through refreshNoteList or the sync callback.
                        if (isLessonPlanMode || (isPersonGroupDynamic && loadType != 3)) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }
                    }

                    // Callers that asked for data get the saved note and its extras, and nothing
                    // else below runs.
                    if (needReturnData) {
                        Intent data = new Intent();
                        data.putExtra("note", target);
                        data.putExtra("noteId", target.getCid());
                        if (pageMark != null) {
                            data.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            data.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(other)) {
                            data.putExtra("other", other);
                        }
                        activity.setResult(Activity.RESULT_OK, data);
                        writeLog("-----saveNote---onPostExecute--mActivity.setResult(Activity.RESULT_OK, intent)------------");
                        if (editFinishedListener != null) {
                            editFinishedListener.onEditFinished();
                        } else {
                            activity.finish();
                        }
                        return;
                    }
                    writeLog("-----saveNote---onPostExecute--!needReturnData------------");
                    if (!isPersonGroupDynamic) {
                        writeLog("-----saveNote---onPostExecute--!isPersonGroupDynamic------------");
                        NoteInfo noteInfo = buildNoteInfo(target);
                        if (!isEditExisting) {
                            EventBus.getDefault().post(new NoteInfoEvent(noteInfo, true));
                        } else {
                            if (source == AppConstants.FROM_NOTE_HOME && isEditExisting) {
                                EventBus.getDefault().post(new NoteInfoEvent(noteInfo, false));
                            }
                        }
                    }
                    else {
                        // Person-group notes with loadType 3 open their detail screen now, since
                        // they do not wait for the sync result.
                        if (loadType == 3) {
                            Intent intent = new Intent(context, ShowNoteActivity.class);
                            intent.putExtra("noteId", target.getCid());
                            if (notebook == null) {
                                intent.putExtra("notebookCid", "");
                                intent.putExtra("notebookName", "根目录");
                            } else {
                                intent.putExtra("notebookCid", notebook.getCid());
                                intent.putExtra("notebookName", notebook.getName());
                            }
                            if (source == AppConstants.FROM_NOTE_HOME) {
                                intent.putExtra(AppConstants.KEY_FROM, source);
                            }
                            intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
                            intent.putExtra("loadType", loadType);
                            startActivity(intent);
                            NoteInfo noteInfo = buildNoteInfo(target);
                            EventBus.getDefault().post(new NoteInfoEvent(noteInfo, true));
                        }
                    }
                    if (source == AppConstants.FROM_FORWARD) {
                        ToastUtils.show(context, R.string.forward_successful);
                    }
                    writeLog("-----saveNote---onPostExecute--from == From.FROM_FORWARD------------");
                    activity.setResult(Activity.RESULT_OK);
                    if (editFinishedListener != null) {
                        editFinishedListener.onEditFinished();
                    } else {
                        activity.finish();
                    }
                }
                writeLog("-----saveNote---onPostExecute--!sync==" + !sync + "------!isAutoSave=" + !requestSync);
                // A draft save without requestSync closes the screen; a save with requestSync
                // leaves the editor open.
                if (!sync && !requestSync) {
                    writeLog("-----saveNote---onPostExecute--!sync && !isAutoSave------------");
                    if (editFinishedListener != null) {
                        editFinishedListener.onEditFinished();
                    } else {
                        activity.finish();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the file's length in whole seconds using MediaPlayer, truncating, so 95,400 ms gives
     * 95; an IOException gives 0, and other exceptions are not caught.
     */
    private long getVoiceDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        int duration;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            duration = 0;
        }
        return duration;
    }

    /**
     * Blue and clickable when enabled, grey and not clickable otherwise; requires rightAction from
     * bindViews.
     */
    public void setSaveButtonEnabled(boolean enabled) {
        writeLog("-----changeButtonStatus----isChange===" + enabled);
        if (enabled) {
            rightAction.setTextColor(0xff0099ff);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xff666666);
            rightAction.setClickable(false);
        }
    }

    /**
     * Appends to a per-day, per-account file under AppPaths.rootPath/log/temp, named from the
     * yyyyMMdd date, an underscore, the account puid and "_note.log". Each entry is a timestamp
     * line, then the text "msg" directly followed by the message and a newline; the file write
     * runs on the calling thread.
     */
    public void writeLog(String msg) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String time = sdf.format(date) + "_" + AccountManager.getInstance().getAccount().getPuid() + "_note.log";
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        File logFile = new File(AppPaths.rootPath + File.separator + "log" + "/temp", time);

        StringWriter stringWriter = new StringWriter();
        stringWriter.append(currentTime).append('\n');
        try {
            stringWriter.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringWriter.append(msg).append("\n");
        String exceptionString = stringWriter.toString();
        FileUtils2.appendText(logFile, exceptionString);

    }

}
