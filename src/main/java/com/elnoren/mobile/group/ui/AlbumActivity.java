/*
 * onCreate only launches the system picker, and onActivityResult does all the work. It collects
 * the picked Uris, copies each one into a new cache file, wraps the copies as AlbumItems after any
 * items handed in, sets the result and finishes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fanzhou.common.AlbumItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.ui.base.BaseActivity;

/**
 * Chooses photos and videos from the phone's album, which is the device's: it opens the system's chooser
 * (image/*, with video/* when "chooseMediaType" is 2; several unless "imgMaxSize" is 1), copies each pick
 * into the cache and answers "selectedBmp" (the handed "selectedBmp" first, at most "imgMaxSize" in all) or,
 * with "crop", the picked image's copy as "cutImagePath" (not cropped). Leaving the chooser chooses nothing.
 */
public class AlbumActivity extends BaseActivity {
    /**
     * onActivityResult does not check the request code; this is the only request the activity
     * makes.
     */
    public static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched only on the first creation, so recreating the activity, for example on
        // rotation, does not open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (getIntent().getIntExtra("chooseMediaType", 0) == 2) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // The default limit is 9, so multiple selection is off only when the limit is exactly
            // 1.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("imgMaxSize", 9) != 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        // A multi-pick answer comes as ClipData; a single pick may come only as getData, which the
        // else-branch handles.
        if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<AlbumItem> items = new ArrayList<>();
        // The handed items come first in the answer and count toward the limit.
        List<AlbumItem> handed = (List<AlbumItem>) getIntent().getSerializableExtra("selectedBmp");
        if (handed != null) {
            items.addAll(handed);
        }
        int max = getIntent().getIntExtra("imgMaxSize", 9);
        try {
            for (Uri uri : uris) {
                // For example, 7 handed items with a limit of 9 and 5 picks copy only the first 2
                // picks.
                if (items.size() >= max) {
                    break;
                }
                String type = getContentResolver().getType(uri);
                boolean video = type != null && type.startsWith("video/");
                File file = new File(getCacheDir(), "picked_" + System.nanoTime() + (video ? ".mp4" : ".jpg"));
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies until read returns -1 at end of stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                AlbumItem item = new AlbumItem();
                item.setMediaPath(file.getAbsolutePath());
                item.setMediaType((video ? AlbumItem.MEDIATYPE.TYPE_VIDEO : AlbumItem.MEDIATYPE.TYPE_PICTURE).ordinal());
                items.add(item);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        // Cancel happens only when nothing was picked. If picks were made but every copy failed,
        // the result is still OK with just the handed items.
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else if (getIntent().getBooleanExtra("crop", false)) {
            // Crop mode answers the last item's path. If no copy succeeded, that can be a handed
            // item's path, and it is null only when there are no items at all.
            setResult(RESULT_OK, new Intent().putExtra("cutImagePath", items.isEmpty() ? null : items.get(items.size() - 1).getMediaPath()));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("selectedBmp", items));
        }
        finish();
    }
}
