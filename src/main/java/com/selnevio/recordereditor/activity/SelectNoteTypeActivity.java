/*
 * Lets the user choose a note kind and opens the matching editor screen with request code 2001.
 * When an editor returns RESULT_OK, its result intent is stored and passed straight back to this
 * screen's caller, and this screen closes. The top-menu back button and the hardware back key both
 * close the screen, returning RESULT_OK with the stored data only if a result came back earlier.
 * The voice and sync editors cannot be opened while RecorderService reports a recording in
 * progress.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

import app.core.ui.base.BaseActivity;

@Route(path = "/recordereditor/activity/SelectNoteTypeActivity")
public class SelectNoteTypeActivity extends BaseActivity {
    /**
     * Set once an editor returns RESULT_OK; checked on back to decide whether a result is
     * forwarded.
     */
    public boolean resultOk = false;
    public Intent data;

    public static boolean isResultOk(SelectNoteTypeActivity activity) {
        return activity.resultOk;
    }

    public static Intent getData(SelectNoteTypeActivity activity) {
        return activity.data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 2001 with RESULT_OK are forwarded; a cancelled editor
        // leaves this screen open for another choice.
        if(resultCode == Activity.RESULT_OK && requestCode == 2001){
            this.data = data;
            this.resultOk = true;
            // resultOk was set just above, so this branch always forwards the editor's intent as
            // this screen's result.
            if(this.resultOk){
                setResult(RESULT_OK,this.data);
            }
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_note_type);
        findViewById(R.id.voice_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While RecorderService.isRecording is set, a tip is shown instead of opening the voice or
                // sync editor; the plain note button has no such check.
                if(RecorderService.isRecording){
                    Toast.makeText(SelectNoteTypeActivity.this,getResources().getString(R.string.home_save_tips),Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(SelectNoteTypeActivity.this,RecorderEditorActivity.class);
                    startActivityForResult(intent, 2001);
                }
            }
        });
        findViewById(R.id.sync_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same recording check as the voice button, showing the same tip.
                if(RecorderService.isRecording){
                    Toast.makeText(SelectNoteTypeActivity.this,getResources().getString(R.string.home_save_tips),Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(SelectNoteTypeActivity.this,SyncDrawBoardActivity.class);
                    intent.putExtra("IS_DEBUG", true);
                    startActivityForResult(intent, 2001);
                }
            }
        });
        findViewById(R.id.add_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain note editor opens whatever the recording state is.
                Intent intent = new Intent(SelectNoteTypeActivity.this,NewNoteActivity.class);
                intent.putExtra("showTitle", true);
                startActivityForResult(intent, 2001);

            }
        });
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards a stored editor result if one exists; otherwise the caller gets the
                // default result.
                if(resultOk){
                    setResult(RESULT_OK,data);
                }
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the screen finishes through the same path as the top back
        // button, forwarding any stored result; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(resultOk){
                setResult(RESULT_OK,data);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
