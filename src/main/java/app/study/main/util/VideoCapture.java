/*
 * open hands the recording to whichever camera app handles ACTION_VIDEO_CAPTURE; the result
 * arrives in the activity's onActivityResult under REQUEST_VIDEO.
 */
package app.study.main.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Records a video with the phone's camera app; the video's uri comes back for result 65331.
 */
public class VideoCapture {
    public static final int REQUEST_VIDEO = 65331;

    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }
}
