/*
 * Turns each picture's media path into a content URI and sends them all in one multiple-send
 * intent through the system chooser.
 */
package app.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares local pictures with the apps the user picks.
 */
public class ShareHelper {
    private static final String AUTHORITY_SUFFIX = ".appFileProvider";

    /**
     * Offers the pictures to other apps; the chooser's result comes back under requestCode.
     */
    public void shareImages(Activity activity, List<AlbumItem> items, int requestCode) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (AlbumItem item : items) {
            // The authority is the package name plus the suffix, so it must match a FileProvider
            // declared under that name. FileProvider throws when the file lies outside its
            // configured paths.
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX,
                    new File(item.getMediaPath())));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(send, null), requestCode);
    }
}
