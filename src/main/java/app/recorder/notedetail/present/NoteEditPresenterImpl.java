/*
 * Connects a note-detail view and a NoteModel. UI requests go to the model with anonymous
 * callbacks that switch the loading indicator and push results back into the view. Editor content
 * is driven by building small JSON commands and running them as JavaScript in the view's WebView.
 * Messages from the page arrive in createNote, which hands them to action classes, either fixed
 * ones or ones found by reflection from the command name. Several methods cast the view to
 * NoteDetailView, and the intent handlers turn launch extras into a sequence of editor commands
 * whose order matters.
 */
package app.recorder.notedetail.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import voicenote.controller.ModelCallbacks;
import voicenote.controller.NoteModel;
import app.note.action.ApplyFormatAction;
import app.note.action.DrawNoteAction;
import app.note.action.OpenImageEditAction;
import app.note.action.OpenPreviewAction;
import app.recorder.editor.note.view.NoteDetailView;
import app.recorder.upload.AudioUploader;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class NoteEditPresenterImpl implements NoteEditPresenter {
    /**
     * Public and shared with subclasses. MediaNotePresenterImpl casts it to MediaModel, so its
     * concrete type decides which presenter can use it.
     */
    public NoteModel model;
    /**
     * Every callback reads this field when it fires, not when it is created, so replacing it sends
     * later callback output to the new view.
     */
    public INoteDetailView view;

    public NoteEditPresenterImpl(INoteDetailView iNoteDetailView, NoteModel noteModel) {
        this.view = iNoteDetailView;
        this.model = noteModel;
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void createNoteWithFlag(Context context, String noteId, Boolean isLocal, String noteType) {
        // Loading shows before the fetch and both outcomes hide it, so the indicator is cleared
        // whether the note arrives or the error text is shown as a toast.
        this.view.showLoading();
        this.model.fetchNoteById(context, noteId, isLocal, noteType, new ModelCallbacks.NoteCallback<NoteInfo>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(NoteInfo noteInfo) {
                NoteEditPresenterImpl.this.view.showNoteInfo(noteInfo);
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.showToast(error);
                NoteEditPresenterImpl.this.view.hideLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void updateNote(Context context, String classId, String userId) {
        // Follows the same loading pattern as createNoteWithFlag, but the note is looked up by
        // class id and user id.
        this.view.showLoading();
        this.model.fetchNoteByClass(context, classId, userId, new ModelCallbacks.NoteCallback<NoteInfo>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(NoteInfo noteInfo) {
                NoteEditPresenterImpl.this.view.showNoteInfo(noteInfo);
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.showToast(error);
                NoteEditPresenterImpl.this.view.hideLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public List<Map<String, Object>> getNoteList() {
        return this.model.getItemMaps();
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void deleteNoteFor(Activity activity) {
        // Runs the model's camera-image flow. onStart shows loading, success parses the result
        // string into a JSON object for handleResult before hiding it, and an error only hides the
        // indicator.
        this.model.pickCameraImage(activity, new ModelCallbacks.ResultCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onSuccess(String result) {
                ((NoteDetailView) NoteEditPresenterImpl.this.view).handleResult(JSON.parseObject(result));
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onStart() {
                NoteEditPresenterImpl.this.view.showLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public int getNoteCount() {
        // Returns the model's playing index, the same value getCurrentIndex in
        // MediaNotePresenterImpl reads.
        return this.model.getPlayingIndex();
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public List<VoiceNoteItem> getVoiceNoteItems() {
        return this.model.getNoteItems();
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void saveData() {
        // Returns nothing itself; it only posts a getContent command. Since fastjson leaves out
        // null fields, the script becomes jsBridge.trigger('postQuillCmd', {"cmd":"getContent"}).
        runQuillCommand("getContent", null);
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void fetchNoteData(Activity activity) {
        // Same flow as deleteNoteFor, but through the model's gallery picker.
        this.model.pickGalleryImage(activity, new ModelCallbacks.ResultCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onSuccess(String result) {
                ((NoteDetailView) NoteEditPresenterImpl.this.view).handleResult(JSON.parseObject(result));
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onStart() {
                NoteEditPresenterImpl.this.view.showLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void clearNoteData() {
        this.model.releaseReceiver();
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void openNoteById(Context context, String noteId) {
        // Calls the model's deleteNote with this id. The outcome goes to showResult as true with
        // the result text or false with the error text.
        this.model.deleteNote(context, noteId, new ModelCallbacks.NoteCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(String result) {
                NoteEditPresenterImpl.this.view.showResult(true, result);
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.showResult(false, error);
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void drawTogglePanel(View view) {
        this.view.performDrawAction(view, INoteDetailView.DrawType.TOGGLE_SOURCE_PAN);
    }

    /**
     * The event goes inside single quotes but data is inserted without quotes, so data must
     * already be a valid JavaScript expression such as JSON text. runQuillCommand is the only
     * caller and always passes a serialized JSONObject.
     */
    private void triggerJs(String event, String data) {
        evalJs(String.format("jsBridge.trigger('%s', %s)", event, data));
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void shareNoteDetails(Activity activity, String noteId, String noteTitle, String abstractStr, String attachUserId, String userName, SHARE_MEDIA shareMedia, String shareUrl, String time, String noteType) {
        // Only failures reach the view, as a false status with the error. The success callback has
        // no body, so nothing is shown from here when sharing completes.
        this.model.shareNote(activity, noteId, noteTitle, abstractStr, attachUserId, userName, shareMedia, shareUrl, time, noteType, new ModelCallbacks.NoteCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.showStatus(false, error);
            }

            @Override // voicenote.controller.ModelCallbacks.NoteCallback
            public void onSuccess(String result) {
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public VoiceNoteItem getNoteItem(int position) {
        List<VoiceNoteItem> items = this.model.getNoteItems();
        // Returns null instead of throwing when the list is missing or position is past the end.
        // With 3 items, position 3 gives null and position 2 gives the last item.
        if (items == null || items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    private void evalJs(String script) {
        // Scripts run by loading a javascript: URL into the view. When the WebView is null the
        // script is dropped without notice, so commands sent before the page exists are lost.
        if (((NoteDetailView) this.view).getWebView() != null) {
            ((NoteDetailView) this.view).loadUrl("javascript:" + script);
        }
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void loadNoteById(long progress) {
        // Asks the model to move the playing item to the given progress. Item, scroll and refresh
        // events go to the view, while time changes are ignored here.
        this.model.updatePlayingItem(progress, new NoteModel.NoteListListener() {
            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onTimeChanged(long time) {
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void onItemChanged(int position) {
                NoteEditPresenterImpl.this.view.setCurrentItem(position);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void scrollToItem(int position) {
                NoteEditPresenterImpl.this.view.showPage(position);
            }

            @Override // voicenote.controller.NoteModel.NoteListListener
            public void notifyDataSetChanged() {
                NoteEditPresenterImpl.this.view.refreshView();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void uploadNoteFile(Activity activity) {
        // The callback is already typed JSONObject, so success passes the result straight to
        // handleResult without parsing. Loading is hidden first here, the reverse of the order in
        // the picker flows.
        this.model.registerVideoReceiver(activity, new ModelCallbacks.ResultCallback<JSONObject>() {
            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onSuccess(JSONObject result) {
                NoteEditPresenterImpl.this.view.hideLoading();
                ((NoteDetailView) NoteEditPresenterImpl.this.view).handleResult(result);
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onStart() {
                NoteEditPresenterImpl.this.view.showLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void uploadLocalImage(final JSONObject imageData) {
        this.view.showLoading();
        // The file to upload is read from the localPath field of imageData.
        this.model.uploadAudio(imageData.getString("localPath"), new ModelCallbacks.ResultCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onSuccess(String result) {
                // The response text must be a JSON object. A missing url field yields null, which
                // still reaches onDataLoaded together with the original imageData.
                String string = JSON.parseObject(result).getString("url");
                NoteEditPresenterImpl.this.view.hideLoading();
                NoteEditPresenterImpl.this.view.onDataLoaded(imageData, string);
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onError(String error) {
                // Upload errors hide loading and also show a false status with the error text.
                NoteEditPresenterImpl.this.view.hideLoading();
                NoteEditPresenterImpl.this.view.showStatus(false, error);
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onStart() {
                NoteEditPresenterImpl.this.view.hideLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void handleNoteIntentForResult(Activity activity, Intent intent, int requestCode) {
        this.model.onActivityResult(activity, intent, requestCode);
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void runJsCallback(String path, String type) {
        // Uploads the file at path with the given type. Success parses the response for
        // handleResult, and failure also shows a false status, unlike the picker flows.
        this.model.uploadFileWithType(path, type, new ModelCallbacks.ResultCallback<String>() {
            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onSuccess(String result) {
                ((NoteDetailView) NoteEditPresenterImpl.this.view).handleResult(JSON.parseObject(result));
                NoteEditPresenterImpl.this.view.hideLoading();
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onError(String error) {
                NoteEditPresenterImpl.this.view.hideLoading();
                NoteEditPresenterImpl.this.view.showStatus(false, error);
            }

            @Override // voicenote.controller.ModelCallbacks.ResultCallback
            public void onStart() {
                NoteEditPresenterImpl.this.view.showLoading();
            }
        });
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void handleNoteIntent(Activity activity, Intent intent) {
        if (intent != null) {
            // Items come as a JSON array under the extra key "1101" and are parsed into
            // VoiceNoteItem objects. A null parse result inserts nothing.
            List parseArray = JSON.parseArray(intent.getExtras().getString("1101"), VoiceNoteItem.class);
            if (parseArray != null) {
                for (int i = 0; i < parseArray.size(); i++) {
                    VoiceNoteItem voiceNoteItem = (VoiceNoteItem) parseArray.get(i);
                    // A fresh one-element array is built and sent for each item, so n items
                    // produce n separate insertObject commands in list order, not one batch.
                    JSONArray jSONArray = new JSONArray();
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("title", voiceNoteItem.getFileName());
                    jSONObject.put("url", voiceNoteItem.getFileUrl());
                    jSONObject.put("objectId", voiceNoteItem.getResId());
                    jSONObject.put("filesize", Long.valueOf(voiceNoteItem.getFileSize()));
                    jSONObject.put("fileName", voiceNoteItem.getFileName());
                    jSONObject.put("suffix", voiceNoteItem.getSuffix());
                    // The item's file type goes through PreviewItem.translateTypes before it
                    // reaches the editor, and the file name is sent under both title and fileName.
                    jSONObject.put("fileType", Integer.valueOf(PreviewItem.translateTypes(voiceNoteItem.getFileType())));
                    jSONArray.add(jSONObject);
                    runQuillCommand("insertObject", jSONArray);
                }
            }
        }
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void drawFontSetting(View view) {
        this.view.performDrawAction(view, INoteDetailView.DrawType.TOGGLE_FONT_SETTING);
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void runQuillCommand(String cmd, JSONArray args) {
        // Builds an object holding cmd and args. For example, setTitle with ["Notes"] yields a
        // postQuillCmd trigger whose object holds cmd setTitle and args ["Notes"].
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cmd", cmd);
        jSONObject.put("args", args);
        triggerJs("postQuillCmd", jSONObject.toJSONString());
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void createNote(Context context, String name, String data) {
        // Page messages are ignored entirely when there is no WebView or no message name.
        if (((NoteDetailView) this.view).getWebView() == null || TextUtils.isEmpty(name)) {
            return;
        }
        // WEB_CLIENT_TO_APP carries its command inside data. A missing, null or empty cmd ends
        // handling before any class lookup.
        if ("WEB_CLIENT_TO_APP".equals(name)) {
            if (!TextUtils.isEmpty(data)) {
                JSONObject parseObject = JSON.parseObject(data);
                if (!parseObject.containsKey("cmd") || TextUtils.isEmpty(parseObject.getString("cmd"))) {
                    return;
                }
                // For cmd openPreview the class app.note.action.OpenPreviewAction is loaded, built
                // with its no-argument constructor, and its execute(Context, JSONObject,
                // INoteDetailView, NoteModel) is called with the whole parsed message. Only the
                // first letter is uppercased. The reflection exceptions caught below, including
                // ones thrown inside execute, are printed and swallowed, so an unknown cmd has no
                // visible effect.
                try {
                    // handler class is resolved from the capitalized command name
                    Class<?> cls = Class.forName("app.note.action." + (parseObject.getString("cmd").substring(0, 1).toUpperCase() + parseObject.getString("cmd").substring(1)) + "Action");
                    Object newInstance = cls.newInstance();
                    cls.getMethod("execute", Context.class, JSONObject.class, INoteDetailView.class, NoteModel.class).invoke(newInstance, context, parseObject, this.view, this.model);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e2) {
                    e2.printStackTrace();
                } catch (IllegalAccessException e3) {
                    e3.printStackTrace();
                } catch (InvocationTargetException e4) {
                    e4.printStackTrace();
                } catch (InstantiationException e5) {
                    e5.printStackTrace();
                }
            }
        } else if ("NOTE_SELECTION_CHANGE".equals(name)) {
            // Selection changes are parsed and passed on without the empty-data check that the
            // branches below make.
            new ApplyFormatAction().execute(context, JSON.parseObject(data), this.view, this.model);
        } else if ("NOTE_VIEW_DATA".equals(name)) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            new OpenPreviewAction().execute(context, JSON.parseObject(data), this.view, this.model);
        } else if ("NOTE_UPDATE_DATA".equals(name)) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            new OpenImageEditAction().execute(context, JSON.parseObject(data), this.view, this.model);
        } else if (!"NOTE_DRAW_IMAGE".equals(name) || TextUtils.isEmpty(data)) {
        } else {
            // Reached only for NOTE_DRAW_IMAGE with non-empty data. Any other name lands in the
            // empty branch above and is ignored.
            new DrawNoteAction().execute(context, JSON.parseObject(data), this.view, this.model);
        }
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void attachNoteContext(Context context) {
        this.model.startLocating(context);
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void handleNoteContextIntent(Context context, Intent intent) {
        if (intent != null) {
            NoteInfo noteInfo = (NoteInfo) intent.getParcelableExtra("noteInfo");
            String stringExtra = intent.getStringExtra("noteType");
            String stringExtra2 = intent.getStringExtra("insertContent");
            String stringExtra3 = intent.getStringExtra("title");
            // Commands go out in a fixed order: showTitle, the title extra, then the note's
            // content and stored title, then pasted text. Because the stored title is sent after
            // the extra, a passed note replaces any title given in the title extra.
            if (intent.getBooleanExtra("showTitle", false)) {
                runQuillCommand("showTitle", null);
            }
            if (!TextUtils.isEmpty(stringExtra3)) {
                JSONArray jSONArray = new JSONArray();
                jSONArray.add(stringExtra3);
                runQuillCommand("setTitle", jSONArray);
            }
            if (!TextUtils.isEmpty(stringExtra)) {
                String label;
                // Only codes 1, 3, 4 and 7 get their own label. Any other code, such as 2, shows
                // the type-1 label but keeps its own code, and a missing code sets both label and
                // code to type 1.
                if (stringExtra.equalsIgnoreCase("1")) {
                    label = context.getString(R.string.search_type1);
                } else if (stringExtra.equalsIgnoreCase("3")) {
                    label = context.getString(R.string.search_type3);
                } else if (stringExtra.equalsIgnoreCase("4")) {
                    label = context.getString(R.string.search_type4);
                } else if (stringExtra.equalsIgnoreCase("7")) {
                    label = context.getString(R.string.search_type7);
                } else {
                    label = context.getString(R.string.search_type1);
                }
                ((NoteDetailView) this.view).setNoteType(label, stringExtra);
            } else {
                ((NoteDetailView) this.view).setNoteType(context.getString(R.string.search_type1), "1");
            }
            if (noteInfo != null) {
                // The note is stored in the model first, and its content is then read back from
                // there.
                this.model.setNoteInfo(noteInfo);
                JSONArray jSONArray2 = new JSONArray();
                String content = this.model.getNoteInfo().getContent();
                // Stored content is either a JSON wrapper with a content field or raw editor
                // content. For example, {"content":"<p>hi</p>"} sends ["<p>hi</p>"], while text
                // without the quoted marker is sent whole. If the marker appears but the top level
                // has no content key, setContent goes out with an empty array.
                if (content.contains("\"content\"")) {
                    JSONObject parseObject2 = JSON.parseObject(content);
                    if (parseObject2.containsKey("content")) {
                        jSONArray2.add(parseObject2.getString("content"));
                    }
                } else {
                    jSONArray2.add(content);
                }
                runQuillCommand("setContent", jSONArray2);
                JSONArray jSONArray3 = new JSONArray();
                jSONArray3.add(this.model.getNoteInfo().getTitle());
                runQuillCommand("setTitle", jSONArray3);
            }
            // Pasted text is sent last, after any setContent and setTitle from the note.
            if (TextUtils.isEmpty(stringExtra2)) {
                return;
            }
            JSONArray jSONArray4 = new JSONArray();
            jSONArray4.add(stringExtra2);
            runQuillCommand("insertPaste", jSONArray4);
        }
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void shareNote(Activity activity, AudioUploader audioUploader) {
        // Hands the activity and uploader to the model's startRecording; the matching
        // stopRecording is reached through openNoteEditor.
        this.model.startRecording(activity, audioUploader);
    }

    @Override // app.recorder.notedetail.present.NoteEditPresenter
    public void openNoteEditor(Activity activity) {
        this.model.stopRecording(activity);
    }
}
