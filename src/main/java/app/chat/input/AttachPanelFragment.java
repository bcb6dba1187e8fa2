package app.chat.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.lib.base.BaseFragment;

/**
 * The attachment panel of the chat input: each item, named by its string, is handed to the
 * input's callback when chosen.
 */
public class AttachPanelFragment extends BaseFragment {
    /** The items of the panel, by the strings that name them. */
    public static final int[] ITEMS = {R.string.album_title, R.string.attach_take_pic, R.string.attach_video,
            R.string.attach_local_file, R.string.attach_location, R.string.attach_note, R.string.attach_yun_pan,
            R.string.attach_topic, R.string.attach_vote, R.string.attach_red_packet};
    private ChatInputCallback inputCallback;

    public void setInputCallback(ChatInputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final int item : ITEMS) {
            TextView view = new TextView(inflater.getContext());
            view.setText(item);
            view.setPadding(24, 16, 24, 16);
            view.setOnClickListener(v -> {
                if (inputCallback != null) {
                    inputCallback.onAttachmentItemClick(item);
                }
            });
            layout.addView(view);
        }
        return layout;
    }
}
