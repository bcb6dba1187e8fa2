/*
 * Holds a synced whiteboard class across three pager pages. The management page comes first, then
 * the teacher or student interaction page chosen by the launch userType, then the feed page. The
 * class state lives in the message bundle, which the pages read through getMessage and change
 * through updateMessage or onSyncStateChanged. Every state change or note choice rebuilds the
 * result intent from the whole message, so the caller always gets the latest state. The result is
 * saved with the state, so a recreated screen still returns it.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.List;

import app.sync.ui.FlowDataFragment;
import app.sync.ui.InteractPanel;
import app.sync.ui.StudentInteractFragment;
import app.sync.ui.SyncManageFragment;
import app.sync.ui.SyncPagerAdapter;
import app.sync.ui.TeacherInteractFragment;

/**
 * The synced class of a whiteboard, in pages: its management (create, stop, join or leave a class
 * by code), the interaction panel of the user's role and the class's feed. It keeps the class's
 * state for the pages and hands the notes chosen in them back to the whiteboard ("selectedNotes").
 */
public class SyncDrawBoardManageActivity extends FragmentActivity
        implements InteractPanel.InteractHost, SyncManageFragment.SyncCallback {

    /** The request code of the whiteboard's recorder screen. */
    public static final int FL_REQUEST_CODE_FOR_RECORDER = 1301;
    /** The result code of a screen that comes back from the camera. */
    public static final int FL_RESULT_CODE_FOR_CAMERA = 1302;

    /** The class's state: isSyncing, userType, codeStr, helpPass, the current question. */
    public Bundle message = new Bundle();
    public ViewPager pager;
    /**
     * The result intent last handed to setResult; it is null until the first state change or note
     * choice.
     */
    private Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_draw_board_manage);
        // A copy of the launch extras, so the keys written below on restore never change the
        // intent's own extras; with no extras it starts empty.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        // On recreation the saved message wins over the launch extras. Its keys are copied back
        // under the argument names (isSyncing to isSync, codeStr to syncCode, helpPass to
        // helperPass), so the management page starts from the latest class state.
        if (savedInstanceState != null && savedInstanceState.getBundle("message") != null) {
            message = savedInstanceState.getBundle("message");
            arguments.putBoolean("isSync", message.getBoolean("isSyncing"));
            arguments.putInt("userType", message.getInt("userType"));
            arguments.putString("syncCode", message.getString("codeStr"));
            arguments.putString("helperPass", message.getString("helpPass"));
            // setResult belongs to the activity instance, so the saved result must be set again on
            // the new one or the caller would get nothing.
            result = savedInstanceState.getParcelable("result");
            if (result != null) {
                setResult(RESULT_OK, result);
            }
        } else {
            // On first start the message takes the launch values under its own key names.
            message.putBoolean("isSyncing", arguments.getBoolean("isSync"));
            message.putInt("userType", arguments.getInt("userType"));
            message.putString("codeStr", arguments.getString("syncCode"));
            message.putString("helpPass", arguments.getString("helperPass"));
        }

        SyncManageFragment manageFragment = new SyncManageFragment();
        manageFragment.setArguments(arguments);
        manageFragment.setCallback(this);
        FlowDataFragment flowDataFragment = new FlowDataFragment();
        flowDataFragment.setHost(this);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(manageFragment);
        // The interaction page follows the user type, and only the teacher page is given this
        // activity as its host.
        if (arguments.getInt("userType") == SyncManageFragment.TEACHER) {
            TeacherInteractFragment teacherFragment = new TeacherInteractFragment();
            teacherFragment.setHost(this);
            fragments.add(teacherFragment);
        } else {
            fragments.add(new StudentInteractFragment());
        }
        fragments.add(flowDataFragment);
        pager = (ViewPager) findViewById(R.id.sync_pager);
        pager.setAdapter(new SyncPagerAdapter(getSupportFragmentManager(), fragments));
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("message", message);
        outState.putParcelable("result", result);
    }

    @Override
    public Bundle getMessage() {
        return message;
    }

    @Override
    public void updateMessage(Bundle data) {
        // Merges the page's keys into the state, replacing same-named ones; the result intent is
        // left as it was until the next state change or note choice.
        message.putAll(data);
    }

    @Override
    public void onSyncStateChanged(Bundle bundle) {
        message.putAll(bundle);
        // The result carries the whole message, so the caller sees every key and not only the
        // changed ones; it also replaces an earlier result that held selectedNotes.
        result = new Intent().putExtras(message);
        setResult(RESULT_OK, result);
    }

    @Override
    public void onNotesSelected(List selectedNotes) {
        // Copying into an ArrayList gives putExtra a Serializable list. The extra also carries the
        // whole message, for example isSyncing and codeStr next to the notes.
        result = new Intent().putExtras(message).putExtra("selectedNotes", new ArrayList<>(selectedNotes));
        setResult(RESULT_OK, result);
    }

    @Override
    public void onVoiceNotesReceived(List<VoiceNoteItem> voiceList) {
        // Received voice notes go back to the caller just as chosen ones do.
        onNotesSelected(voiceList);
    }
}
