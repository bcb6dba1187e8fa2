/*
 * Reacts to a tapped recording notification by starting the recorder screen with the same noteId
 * extra.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;

/**
 * Opens the recorder of the note "noteId" when its recording notification is tapped.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent editor = new Intent(context, RecorderEditorActivity.class);
        editor.putExtra("noteId", intent.getStringExtra("noteId"));
        // A receiver has no task of its own, so starting an activity from its context needs a new
        // task.
        editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(editor);
    }
}
