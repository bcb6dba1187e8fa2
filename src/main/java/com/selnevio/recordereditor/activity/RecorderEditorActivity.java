/*
 * Hosts the note editor page in a WebView, next to a record button and a panel of format buttons.
 * The page's calls come through JsBridgeInterface and go to NoteEditPresenterImpl, which answers
 * through the NoteDetailView methods here: note loaded, format and range, picture uploaded, status
 * and result. A finished recording goes through upload and, once uploaded, through handleResult,
 * which saves the note on this device, then on the server, and finishes with its id. Pictures
 * edited or drawn elsewhere come back in onActivityResult and are uploaded, after which
 * onDataLoaded inserts them into the page.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.core.ui.dialog.LoadingDialog;
import app.data.AudioUploadTask;
import app.net.ApiUrls;
import app.recorder.editor.note.view.NoteDetailView;
import app.recorder.notedetail.present.NoteEditPresenterImpl;
import app.recorder.upload.AudioUploader;
import app.route.RoutePaths;
import voicenote.controller.ModelCallbacks;
import voicenote.controller.VoiceNotePresenter;

/**
 * Records a voice note beside the note's editor page: the button starts the recording through the
 * voice note model and then finishes it; the recording is uploaded, the note saved on this device
 * and on the note server, and its id handed back ("noteId"). The page's events go to the
 * presenter, which runs the note actions they name; the resource picker's picks go into the page.
 * A recorded note that the player opens (noteId, local, mediaTime) is loaded into the editor.
 */
public class RecorderEditorActivity extends Activity implements NoteDetailView, AudioUploader {
    /** The id of the notification that tells a recording runs. */
    public static final int RECORD_NOTIFICATION_ID = 1001;
    /** The request code of the resource picker, whose picks come back under the same key. */
    public static final int REQUEST_RESOURCE = 1101;
    /** The request codes of the picture editor and the drawing board, which the page's commands open. */
    public static final int REQUEST_IMAGE_EDIT = 1190;
    /**
     * Matched in onActivityResult together with REQUEST_IMAGE_EDIT; both answers carry objectData
     * and localPath.
     */
    public static final int REQUEST_DRAW = 1200;

    public VoiceNotePresenter model;
    public NoteEditPresenterImpl presenter;
    public WebView webView;
    /**
     * Flipped by each press of the record button. showStatus sets it back to true after a refused
     * upload, so the next press takes the finish branch again.
     */
    public boolean recording;
    /** The finished recording handed to upload(), kept until the note is saved with it. */
    public String recordingPath;
    /**
     * Sent to createNoteWithFlag and stored on the saved note; setNoteType replaces it.
     */
    public String noteType = "1";
    public LoadingDialog loadingDialog;
    /** The cursor's range in the page (index, length), where the font panel's formats go. */
    public JSONObject range = new JSONObject().fluentPut("index", 0).fluentPut("length", 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_editor);
        model = new VoiceNotePresenter();
        // The presenter is built with the model, so the model has to exist first.
        presenter = new NoteEditPresenterImpl(this, model);
        loadingDialog = new LoadingDialog(this);
        webView = (WebView) findViewById(R.id.note_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches JsBridgeInterface under this name.
        webView.addJavascriptInterface(new JsBridgeInterface(), "androidjsbridge");
        webView.loadUrl(ApiUrls.forServer("http://notes.example/addNote"));
        final Button recordButton = (Button) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(v -> {
            if (recording) {
                // The recorder hands the finished recording to upload(), which uploads it; a
                // recording whose upload was refused is uploaded again.
                if (recordingPath == null) {
                    presenter.openNoteEditor(this);
                } else {
                    upload(recordingPath, "");
                }
                // The button stays disabled until showStatus enables it after a refused upload; a
                // successful save finishes the screen instead.
                recordButton.setEnabled(false);
            } else {
                presenter.shareNote(this, this);
                // The label changes so that the next press reads as finishing.
                recordButton.setText(R.string.recorder_finish);
            }
            // Toggled after either branch, so a finish press leaves recording false until
            // showStatus sets it true again.
            recording = !recording;
        });
        findViewById(R.id.insert_resource_btn).setOnClickListener(v -> presenter.drawTogglePanel(v));
        findViewById(R.id.font_btn).setOnClickListener(v -> presenter.drawFontSetting(v));
        ViewGroup fontPanel = (ViewGroup) findViewById(R.id.font_panel);
        // The range is read at press time, and !isSelected asks to add a format that is off or
        // remove one that is on: with index 5, length 3 and an unselected "bold" button, the
        // arguments are 5, 3, "bold" and true.
        for (int i = 0; i < fontPanel.getChildCount(); i++) {
            // A format button puts its format (its tag) on the cursor's range, or takes it off.
            fontPanel.getChildAt(i).setOnClickListener(v -> presenter.runQuillCommand("formatText", new JSONArray()
                    .fluentAdd(range.getInteger("index")).fluentAdd(range.getInteger("length")).fluentAdd(v.getTag()).fluentAdd(!v.isSelected())));
        }
        if (getIntent().hasExtra("noteId")) {
            // The player opens a recorded note to edit or recover it: it is loaded into the editor.
            presenter.createNoteWithFlag(this, getIntent().getStringExtra("noteId"), getIntent().getBooleanExtra("local", false), noteType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOURCE && resultCode == RESULT_OK) {
            // The picker's answer goes to the presenter whole.
            presenter.handleNoteIntent(this, data);
        } else if ((requestCode == REQUEST_IMAGE_EDIT || requestCode == REQUEST_DRAW) && resultCode == RESULT_OK) {
            // The edited or drawn picture of a page's item is uploaded; onDataLoaded puts it into the page.
            presenter.uploadLocalImage(JSON.parseObject(data.getStringExtra("objectData")).fluentPut("localPath", data.getStringExtra("localPath")));
        }
    }

    /** Uploads the finished recording as audio; its answer comes to handleResult. */
    @Override
    public void upload(String path, String name) {
        // The path is kept so a refused upload can be sent again by the next finish press.
        recordingPath = path;
        presenter.runJsCallback(path, "2");
    }

    /** The uploaded recording: the note is saved with it and its id handed back. */
    @Override
    public void handleResult(JSONObject result) {
        final NoteInfo note = new NoteInfo();
        // The note id is the voice model's name for the recording.
        note.setNoteId(model.voiceName);
        // The title is the voice note label plus the time, such as the label followed by "_03-14
        // 09:05".
        note.setTitle(getString(R.string.voice_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        note.setNoteType(noteType);
        note.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        note.setStatu(1);
        // The content is a JSON object with recordFileUrl from the upload answer and an empty
        // items array; the recordFileUrl key is what marks it as a voice note in NoteListActivity.
        note.setContent(new JSONObject().fluentPut("recordFileUrl", result.getString("url"))
                .fluentPut("items", new JSONArray()).toJSONString());
        // Kept on this device before the server is told, so the note exists locally whatever the
        // server answers.
        new AudioUploadTask(this).saveNote(note);
        model.saveNote((JSONObject) JSON.toJSON(note), new ModelCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject answer) {
                showResult(true, new Intent().putExtra("noteId", note.getNoteId()));
            }

            @Override
            public void onError(String error) {
                showToast(error);
                // The note is already saved locally, so an error still closes the screen with its
                // id after showing the message.
                showResult(true, new Intent().putExtra("noteId", note.getNoteId()));
            }
        });
    }

    @Override
    public void showResult(boolean success, Intent data) {
        // false finishes with RESULT_CANCELED, so the caller does not reload.
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void showResult(boolean success, String msg) {
        // Unlike the Intent form, this one only shows the message and leaves the screen open.
        showToast(msg);
    }

    @Override
    public void showStatus(boolean forceExit, String msg) {
        showToast(msg);
        // forceExit closes the screen without setting a result.
        if (forceExit) {
            finish();
        } else {
            // The recording is kept (a refused upload): Finish hands it on again.
            recording = true;
            findViewById(R.id.record_btn).setEnabled(true);
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setNoteType(String label, String noteType) {
        this.noteType = noteType;
    }

    @Override
    public String getNoteType() {
        return noteType;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** The font panel's buttons show the formats at the page's cursor. */
    @Override
    public void applyFormat(JSONObject format) {
        ViewGroup fontPanel = (ViewGroup) findViewById(R.id.font_panel);
        for (int i = 0; i < fontPanel.getChildCount(); i++) {
            View button = fontPanel.getChildAt(i);
            // A button is selected only when the format holds true under its tag name; a null
            // format or a missing key leaves it unselected.
            button.setSelected(format != null && format.getBooleanValue((String) button.getTag()));
        }
    }

    @Override
    public void applyRange(JSONObject range) {
        // A page that lost its focus sends no range; its last cursor stays.
        if (range != null) {
            // The range object is replaced whole, and the font panel uses it at the next press.
            this.range = range;
        }
    }

    /** The page deleted content and set its cursor at newRange. */
    @Override
    public void applyRangeChange(JSONObject oldRange, JSONObject newRange) {
        // Only the new range matters here; oldRange is not read.
        applyRange(newRange);
    }

    @Override
    public void refreshView() {
        webView.invalidate();
    }

    /** The page goes to the note's item at pagerIdx. */
    @Override
    public void showPage(int pagerIdx) {
        // The page scrolls to that item itself.
        presenter.runQuillCommand("scrollToItem", new JSONArray().fluentAdd(pagerIdx));
    }

    /** The source panel is the resource picker; the font panel opens and closes under the editor's buttons. */
    @Override
    public void performDrawAction(View view, DrawType drawType) {
        if (drawType == DrawType.TOGGLE_SOURCE_PAN) {
            ARouter.getInstance().build(RoutePaths.SUBJECT_RESOURCE_ACTIVITY).navigation(this, REQUEST_RESOURCE);
        } else if (drawType == DrawType.TOGGLE_FONT_SETTING) {
            View fontPanel = findViewById(R.id.font_panel);
            // The button is marked selected when the panel was hidden, and the panel is then shown
            // or hidden to match, so each press flips both.
            view.setSelected(fontPanel.getVisibility() != View.VISIBLE);
            fontPanel.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    /** The loaded note: its title and content go into the page, which goes to its item at mediaTime. */
    @Override
    public void showNoteInfo(NoteInfo noteInfo) {
        // Closes the loading dialog that the note loading showed.
        hideLoading();
        presenter.handleNoteContextIntent(this, new Intent().putExtra("noteInfo", noteInfo).putExtra("noteType", noteInfo.getNoteType()));
        // Content without an items array loads no items.
        JSONArray items = JSON.parseObject(noteInfo.getContent()).getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            model.noteItems.add(items.getObject(i, VoiceNoteItem.class));
            // noteItems and itemMaps grow in step, so each entry's index points back at the item
            // added with it.
            model.itemMaps.add(new JSONObject().fluentPut("index", i).fluentPut("startTime", items.getJSONObject(i).getLongValue("startTime")));
        }
        // Without "mediaTime" the note is loaded at time 0.
        presenter.loadNoteById(getIntent().getLongExtra("mediaTime", 0));
    }

    /** The page marks the note's item at position as the current one. */
    @Override
    public void setCurrentItem(int position) {
        presenter.runQuillCommand("setCurrentItem", new JSONArray().fluentAdd(position));
    }

    /** The uploaded picture of the page's item result is at url: it goes into the page. */
    @Override
    public void onDataLoaded(JSONObject result, String url) {
        // The upload's url is added to the item's data before the page inserts it.
        presenter.runQuillCommand("insertObject", new JSONArray().fluentAdd(result.fluentPut("url", url)));
    }

    /** What the editor page calls: each event with its data goes to the presenter. */
    public class JsBridgeInterface {
        @JavascriptInterface
        public void postNotification(final String name, final String data) {
            // WebView calls bridge methods off the main thread, so the work is posted to the UI
            // thread.
            runOnUiThread(() -> presenter.createNote(RecorderEditorActivity.this, name, data));
        }
    }
}
