/*
 * Builds a fixed five-item menu whose item ids 0 to 4 the click handler maps to the five listener
 * methods.
 */
package com.app.main.cloud;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;

/**
 * The cloud disk's upload menu at an anchor: a file, an image, a document, music or a video.
 */
public class CloudPopupMenu {
    private final PopupMenu menu;
    private OnMenuItemClickListener listener;

    public CloudPopupMenu(Activity activity, View anchor) {
        menu = new PopupMenu(activity, anchor);
        // Group, id and order follow the item's position, so the menu shows them in this order and
        // the switch below can key on the id.
        menu.getMenu().add(0, 0, 0, R.string.cloud_upload_file);
        menu.getMenu().add(0, 1, 1, R.string.cloud_upload_image);
        menu.getMenu().add(0, 2, 2, R.string.cloud_category_document);
        menu.getMenu().add(0, 3, 3, R.string.cloud_category_music);
        menu.getMenu().add(0, 4, 4, R.string.cloud_upload_video);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener the click is reported unhandled; the listener is read at click
                // time, so it may be set after the menu is shown.
                if (listener == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case 0:
                        listener.onUploadFile();
                        break;
                    case 1:
                        listener.onUploadImage();
                        break;
                    case 2:
                        listener.onUploadDocument();
                        break;
                    case 3:
                        listener.onUploadMusic();
                        break;
                    // Covers id 4 and any id not listed above.
                    default:
                        listener.onUploadVideo();
                }
                // Returning true tells PopupMenu the click was consumed.
                return true;
            }
        });
    }

    public void show() {
        menu.show();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        void onUploadFile();

        void onUploadImage();

        void onUploadDocument();

        void onUploadMusic();

        void onUploadVideo();
    }
}
