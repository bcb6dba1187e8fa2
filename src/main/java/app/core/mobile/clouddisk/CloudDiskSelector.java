/*
 * Runs one folder choice at a time through a static slot. select stores the listener and starts
 * the chooser screen; finish, called when the choice ends, empties the slot and tells that
 * listener the result. A second select before finish replaces the first listener, which then never
 * hears back.
 */
package app.core.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;

/**
 * Chooses a folder of the cloud disk: opens the folder chooser, and tells the listener of the
 * disk and the folder chosen there, or that the choice was cancelled.
 */
public class CloudDiskSelector {
    /**
     * The listener of the choice in progress. select sets it and finish clears it, so each
     * listener hears at most once.
     */
    private static CloudDiskSelectListener pending;

    public static void select(Context context, CloudDiskSelectListener listener) {
        pending = listener;
        Intent intent = new Intent(context, CloudChooseFolderActivity.class);
        // A context that is not an activity, such as the application, can only start a screen with
        // the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Ends the pending choice with the folder of the drive, handed on as the target and as the
     * folder; cancelled when folder is null.
     */
    public static void finish(CloudDiskFile1 drive, CloudDiskFile1 folder) {
        CloudDiskSelectListener listener = pending;
        // The slot is cleared before the listener is called. A second finish, or one made from
        // inside the listener, then finds nothing and returns.
        pending = null;
        if (listener == null) {
            return;
        }
        // A null folder is the cancel signal; the drive argument does not change which callback
        // runs.
        if (folder == null) {
            listener.onCancel();
        } else {
            listener.onSelected(folder, folder);
        }
    }

    public interface CloudDiskSelectListener {
        void onSelected(CloudDiskFile1 drive, CloudDiskFile1 folder);

        void onCancel();
    }
}
