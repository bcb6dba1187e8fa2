/*
 * Small static helpers around uploads: encode a file to Base64, hand a picture to ImageUploadUtil,
 * show a toast, and launch the system video chooser.
 */
package app.note.upload;

import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import android.content.Context;
import android.view.View;
import app.common.util.ToastUtils;
import android.app.Activity;
import android.content.Intent;

/**
 * Upload task helpers.
 */
public class UploadTaskHelper {

    /**
     * The file's bytes as Base64 text (no line breaks), for pages that take a file inline.
     */
    public static String encodeFile(String path) throws IOException {
        // The whole file is read into memory at once, so the heap bounds its size; an unreadable
        // file throws IOException to the caller.
        return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
    }

    /** Uploads the picture at path; what the image server gave for it, null when the upload failed. */
    public static String uploadImage(String path) {
        return ImageUploadUtil.uploadImageFile(new File(path));
    }

    /** Tells that an upload is running, so the screen stays. */
    public static void showTip(Context context, View anchor) {
        ToastUtils.show(context, "正在上传，请稍候");
    }

    /** Opens the phone's video chooser; the video chosen comes back for request 65331. */
    public static void pickVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        // The chosen video comes back through the activity's onActivityResult with request code
        // 65331, which that method must check.
        activity.startActivityForResult(intent, 65331);
    }

    /** Starts a video's upload into the chat: opens the video chooser, whose video is sent once chosen. */
    public static void startUpload(Activity activity) {
        pickVideo(activity);
    }
}
