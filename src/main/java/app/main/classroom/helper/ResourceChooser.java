package app.main.classroom.helper;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Opens the resource chooser on a folder of the user's resources and hands the resources picked
 * there to the listener.
 */
public class ResourceChooser {
    /** The chooser screen, found by name. */
    private static final String CHOOSER = "com.elnoren.mobile.resource.ui.ResourceSelectorActivity";

    public interface Listener {
        void onSelected(List<Resource> resources);
    }

    private static Listener listener;

    public static void choose(Activity activity, String folderId, String courseId, String courseName, boolean multiple,
                              String title, int from, int openMode, boolean chooseFolder, int requestCode, Listener listener) {
        ResourceChooser.listener = listener;
        Intent intent = new Intent().setClassName(activity, CHOOSER);
        intent.putExtra("folderId", folderId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("multiple", multiple);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("openMode", openMode);
        intent.putExtra("chooseFolder", chooseFolder);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands the picked resources to the screen that opened the chooser. */
    public static void onSelected(List<Resource> resources) {
        if (listener != null) {
            listener.onSelected(resources);
            listener = null;
        }
    }
}
