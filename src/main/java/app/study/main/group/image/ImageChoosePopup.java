/*
 * Wraps a ListPopup with two rows. It turns the text of the tapped row back into onAlbum or
 * onCamera, and a close without a tap into onCancel. The listener is read when the tap happens, so
 * it may be set after construction.
 */
package app.study.main.group.image;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import app.study.main.common.popup.ListPopup;

/**
 * Asks where a topic's pictures come from: the album or the camera.
 */
public class ImageChoosePopup {
    private static final String ALBUM = "从相册选择";
    private static final String CAMERA = "拍照";
    private final ListPopup popup = new ListPopup();
    private Listener listener;

    public interface Listener {
        void onAlbum();

        void onCamera();

        void onCancel();
    }

    public ImageChoosePopup(Activity activity) {
        popup.setItems(activity, Arrays.asList(ALBUM, CAMERA));
        popup.setOnItemSelectedListener(new ListPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String result) {
                if (listener == null) {
                    return;
                }
                // Matched by the row text: any text other than the album row counts as camera.
                if (ALBUM.equals(result)) {
                    listener.onAlbum();
                } else {
                    listener.onCamera();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(View root) {
        popup.show(root);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
