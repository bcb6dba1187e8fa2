/*
 * Hosts a drawing board over an optional background picture and leaves everything else to
 * DrawNotePresenter, which it builds in onCreate around a new note model. The presenter calls back
 * through the empty on... hooks, which subclasses fill in. The back button saves the board as a
 * picture and returns it with the incoming extras. MODE_MANAGE opens the sync management screen,
 * and the state that screen answers with (syncState) is fed into its next opening.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;

import java.util.Map;

import e.app.util.ImageUtils;

/**
 * The drawing board of a note, over the picture at "Image_Bg"; "itemId" and "objectData" name the
 * note item drawn on. Its presenter records the board and opens its synced class; the board
 * answers the presenter through the on... methods, which boards built on this one fill in.
 */
public class DrawNoteActivity extends FragmentActivity implements View.OnClickListener {

    /** The mode of setMode that opens the management of the synced class. */
    public static final int MODE_MANAGE = 4;
    /** The request code of the management screen of the synced class. */
    public static final int REQUEST_CODE_MANAGE = 1300;

    public DrawNoteModelImpl noteData;
    public DrawNotePresenter presenter;
    public int mode;
    /** The class the management screen last told of (isSyncing, userType, codeStr, helpPass). */
    public Bundle syncState = new Bundle();

    /** The board's layout: it holds the board (draw_board) and the back button (top_menu_back). */
    public int getLayoutResId() {
        return R.layout.activity_draw_note;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        noteData = new DrawNoteModelImpl();
        // The model is built first because the presenter keeps it from construction on.
        presenter = new DrawNotePresenter(this, noteData);
        findViewById(R.id.top_menu_back).setOnClickListener(this);
        String background = getIntent().getStringExtra("Image_Bg");
        if (background != null) {
            // Without "Image_Bg" the board keeps what its layout shows.
            Glide.with(this).load(background).into((ImageView) findViewById(R.id.draw_board));
        }
    }

    @Override
    public void onClick(View v) {
        // Reusing the incoming intent sends itemId and objectData back along with localPath, and
        // the editor's onActivityResult parses both.
        if (v.getId() == R.id.top_menu_back) {
            // The board goes back to the note's page as a picture (request 1200 of its editor).
            setResult(RESULT_OK, getIntent().putExtra("localPath", ImageUtils.saveView(findViewById(R.id.draw_board))));
            finish();
        }
    }

    /** Switches the board's mode; MODE_MANAGE opens the management of its synced class. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_MANAGE) {
            Intent intent = new Intent(this, SyncDrawBoardManageActivity.class);
            // Counts as syncing when either the model says so or the last management answer did.
            intent.putExtra("isSync", noteData.isSyncing() || syncState.getBoolean("isSyncing"));
            intent.putExtra("noteId", noteData.getNoteId());
            // The code from the last answer wins; without one the model's sync key is sent.
            intent.putExtra("syncCode", syncState.getString("codeStr", noteData.getSyncKey()));
            intent.putExtra("helperPass", syncState.getString("helpPass"));
            // getInt gives 0 when no answer has set userType yet.
            intent.putExtra("userType", syncState.getInt("userType"));
            startIntentForResult(intent, REQUEST_CODE_MANAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an answer carrying userType counts. One that keeps isSyncing is stored whole, while
        // any other empties syncState, so the next opening falls back to the model's values.
        if (requestCode == REQUEST_CODE_MANAGE && data != null && data.hasExtra("userType")) {
            // A class left or stopped is forgotten.
            syncState = data.getBooleanExtra("isSyncing", false) ? data.getExtras() : new Bundle();
        }
    }

    /** Hands a recorded segment to the note as the audio of action name. */
    public void upload(String path, String name) {
        // Passes this activity as well, so the model can act with it.
        presenter.onAudioRecorded(this, path, name);
    }

    /** The presenter changed what the board shows; intent holds what goes with it, if anything. */
    public void onLayoutChanged(DrawNoteModelImpl.DrawNoteLayoutType type, Intent intent) {
    }

    /** The note was saved (or failed to be). */
    public void onSyncFinish(boolean success) {
    }

    /** A data unit of the note changed. */
    public void onVoiceMapChanged(Map map) {
    }

    /** The recorded time went on to progress milliseconds, shown as time. */
    public void onTimeUpdate(long progress, String time) {
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * setMode opens the management screen through this, so its answer reaches onActivityResult.
     */
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** The text and code that the board's share offers changed. */
    public void onShareInfoUpdated(String shareDesc, String shareCode) {
    }

    /**
     * Empty here like the other hooks; a board built on this one decides what a new title changes.
     */
    public void onNoteNameChanged(String title) {
    }

    /** The synced class of the board opened (true) or closed. */
    public void onSyncStateChanged(boolean syncing) {
    }

    public void showRecoveryDialog() {
    }

    public void dismissRecoveryDialog() {
    }
}
