/*
 * Starts ResourceSelectorActivity for a result, with its settings bundled under "args", and keeps
 * the caller's listener in a static field until onSelected passes it the picked resources.
 */
package app.main.classroom.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;

import java.util.List;

/**
 * Opens the resource chooser on a folder of the user's resources and hands the resources picked
 * there to the listener.
 */
public class ResourceChooser {
    public interface Listener {
        void onSelected(List<Resource> resources);
    }

    /**
     * One listener at a time: a second choose() before the first finishes replaces it, and the
     * static reference keeps the listener, and whatever it holds, alive until onSelected runs.
     */
    private static Listener listener;

    public static void choose(Activity activity, String folderId, String courseId, String courseName, boolean multiple,
                              String title, int from, int openMode, boolean chooseFolder, int requestCode, Listener listener) {
        ResourceChooser.listener = listener;
        Bundle args = new Bundle();
        args.putString("folderId", folderId);
        args.putString("courseId", courseId);
        args.putString("courseName", courseName);
        args.putBoolean("multiple", multiple);
        args.putString("title", title);
        args.putInt("from", from);
        args.putInt("openMode", openMode);
        args.putBoolean("chooseFolder", chooseFolder);
        activity.startActivityForResult(new Intent(activity, ResourceSelectorActivity.class).putExtra("args", args), requestCode);
    }

    /** Hands the picked resources to the screen that opened the chooser. */
    public static void onSelected(List<Resource> resources) {
        if (listener != null) {
            listener.onSelected(resources);
            // Cleared after the first delivery, so a repeated onSelected call is dropped rather
            // than delivered twice.
            listener = null;
        }
    }
}
