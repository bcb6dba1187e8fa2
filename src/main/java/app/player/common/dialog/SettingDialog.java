/*
 * Builds the player's settings dialog in code, as a vertical stack of three rows. The speed row is
 * made once in the constructor from fixed values, while the clarity and video rows are refilled by
 * their setters. Every option is a TextView whose click tells the listener, if one is set, and
 * then dismisses the dialog. The listener is read when an option is clicked, so it may be set
 * before or after the lists are filled.
 */
package app.player.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.List;

/**
 * The player's settings: a row of play speeds, one of the video's clarities (the current one
 * marked) and the list of videos to play. A pick goes to the listener and closes the dialog.
 */
public class SettingDialog extends Dialog {

    /** Told what the viewer picked. */
    public interface OnSettingSelectListener {
        void onSpeedSelected(SpeedItem speedItem);

        void onClaritySelected(ClarityItem clarityItem);

        void onVideoSelected(VideoItem item);
    }

    /**
     * The offered speeds; each label is the float followed by "x", so 1f shows as "1.0x" and 1.25f
     * as "1.25x".
     */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};

    private final LinearLayout clarityRow;
    private final LinearLayout videoList;
    private OnSettingSelectListener listener;

    public SettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout speedRow = new LinearLayout(context);
        for (float speed : SPEEDS) {
            SpeedItem item = new SpeedItem(speed);
            // A fresh SpeedItem is captured by each click lambda, so every option reports its own
            // speed.
            addOption(speedRow, speed + "x", false).setOnClickListener(v -> {
                if (listener != null) listener.onSpeedSelected(item);
                dismiss();
            });
        }
        content.addView(speedRow);
        clarityRow = new LinearLayout(context);
        content.addView(clarityRow);
        videoList = new LinearLayout(context);
        videoList.setOrientation(LinearLayout.VERTICAL);
        content.addView(videoList);
        setContentView(content);
    }

    /**
     * Adds a padded text option to the parent and returns it, so the caller can attach the click
     * handler; selected sets the view's selected state.
     */
    private TextView addOption(LinearLayout parent, String text, boolean selected) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setPadding(24, 16, 24, 16);
        option.setSelected(selected);
        parent.addView(option);
        return option;
    }

    public void setClarityList(List<ClarityItem> clarityList, ClarityItem current) {
        // Cleared first, so repeated calls replace the options instead of adding to them.
        clarityRow.removeAllViews();
        for (ClarityItem item : clarityList) {
            // The current clarity is matched by identity, not equals, so it is marked only if it
            // is the same object as one in the list.
            addOption(clarityRow, item.getName(), item == current).setOnClickListener(v -> {
                if (listener != null) listener.onClaritySelected(item);
                dismiss();
            });
        }
    }

    public void setVideoList(List<VideoItem> videos) {
        videoList.removeAllViews();
        for (VideoItem item : videos) {
            // A null entry gets an empty label and is still passed to the listener as null when
            // clicked.
            addOption(videoList, item == null ? "" : item.getName(), false).setOnClickListener(v -> {
                if (listener != null) listener.onVideoSelected(item);
                dismiss();
            });
        }
    }

    public void setOnSettingSelectListener(OnSettingSelectListener listener) {
        this.listener = listener;
    }
}
