package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 */
public class RecorderEditorActivity extends Activity implements NoteDetailView, AudioUploader {
    /** The id of the notification that tells a recording runs. */
    public static final int RECORD_NOTIFICATION_ID = 1001;
    /** The request code of the resource picker, whose picks come back under the same key. */
    public static final int REQUEST_RESOURCE = 1101;

    public VoiceNotePresenter model;
    public NoteEditPresenterImpl presenter;
    public WebView webView;
    public boolean recording;
    public String noteType = "1";
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_editor);
        model = new VoiceNotePresenter();
        presenter = new NoteEditPresenterImpl(this, model);
        loadingDialog = new LoadingDialog(this);
        webView = (WebView) findViewById(R.id.note_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridgeInterface(), "androidjsbridge");
        webView.loadUrl(ApiUrls.forServer("http://notes.example/addNote"));
        final Button recordButton = (Button) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(v -> {
            if (recording) {
                // The recorder hands the finished recording to upload(), which uploads it.
                presenter.openNoteEditor(this);
                recordButton.setEnabled(false);
            } else {
                presenter.shareNote(this, this);
                recordButton.setText(R.string.recorder_finish);
            }
            recording = !recording;
        });
        findViewById(R.id.insert_resource_btn).setOnClickListener(v ->
                ARouter.getInstance().build(RoutePaths.SUBJECT_RESOURCE_ACTIVITY).navigation(this, REQUEST_RESOURCE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOURCE && resultCode == RESULT_OK) {
            presenter.handleNoteIntent(this, data);
        }
    }

    /** Uploads the finished recording as audio; its answer comes to handleResult. */
    @Override
    public void upload(String path, String name) {
        presenter.runJsCallback(path, "2");
    }

    /** The uploaded recording: the note is saved with it and its id handed back. */
    @Override
    public void handleResult(JSONObject result) {
        final NoteInfo note = new NoteInfo();
        note.setNoteId(model.voiceName);
        note.setTitle(getString(R.string.voice_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        note.setNoteType(noteType);
        note.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        note.setStatu(1);
        note.setContent(new JSONObject().fluentPut("recordFileUrl", result.getString("url"))
                .fluentPut("items", new JSONArray()).toJSONString());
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
                showResult(true, new Intent().putExtra("noteId", note.getNoteId()));
            }
        });
    }

    @Override
    public void showResult(boolean success, Intent data) {
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void showResult(boolean success, String msg) {
        showToast(msg);
    }

    @Override
    public void showStatus(boolean forceExit, String msg) {
        showToast(msg);
        if (forceExit) {
            finish();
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

    @Override
    public void applyFormat(JSONObject format) {
    }

    @Override
    public void applyRange(JSONObject range) {
    }

    @Override
    public void applyRangeChange(JSONObject oldRange, JSONObject newRange) {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void showPage(int pagerIdx) {
    }

    @Override
    public void performDrawAction(View view, DrawType drawType) {
    }

    @Override
    public void showNoteInfo(NoteInfo noteInfo) {
    }

    @Override
    public void setCurrentItem(int position) {
    }

    @Override
    public void onDataLoaded(JSONObject result, String filterByType) {
    }

    /** What the editor page calls: each event with its data goes to the presenter. */
    public class JsBridgeInterface {
        @JavascriptInterface
        public void postNotification(final String name, final String data) {
            runOnUiThread(() -> presenter.createNote(RecorderEditorActivity.this, name, data));
        }
    }
}
