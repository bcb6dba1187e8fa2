/*
 * PopupWindow whose only content is a public ImageView. The caller loads the photo into it and
 * sets the path and callback before showing it. A tap outside closes it; a tap on the image closes
 * it and then reports the path.
 */
package app.core.mobile.chat.input;

import android.content.Context;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The popup that offers the photo just taken for sending: tapping it hands the photo's path to
 * the callback.
 */
public class ChatHelper extends PopupWindow {
    public final ImageView imageView;
    private String imagePath;
    private Callback callback;

    public ChatHelper(Context context) {
        super(context);
        imageView = new ImageView(context);
        setContentView(imageView);
        setOutsideTouchable(true);
        imageView.setOnClickListener(v -> {
            // Dismissed first, so the popup closes whether or not a callback is set.
            dismiss();
            if (callback != null) {
                // imagePath is null if setImagePath was never called.
                callback.onSelected(imagePath);
            }
        });
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelected(String fileName);
    }
}
