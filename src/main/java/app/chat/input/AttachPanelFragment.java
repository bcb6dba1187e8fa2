/*
 * Builds the emoji panel in code: one clickable TextView per entry of SMILES, placed in a single
 * row. Each tap is wrapped as a SmileUtils.SmileItem and handed to the input callback.
 */
package app.chat.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.chat.util.SmileUtils;

import app.core.lib.base.BaseFragment;
import app.study.mobile.chat.manager.ChatEvents;

/**
 * The emoji panel of the chat input: a tapped emoji, or the delete key ("[del]"), is handed to the
 * chat's onSmileyClick, which puts it into the input.
 */
public class AttachPanelFragment extends BaseFragment {
    /** The emoji of the panel, by their codes, and the delete key. */
    public static final String[] SMILES = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22",
            "\uD83D\uDC4D", "\uD83C\uDF39", "[del]"};
    /**
     * Taps reach the input only when this is set and also implements ChatEvents.Listener.
     * Otherwise, or while it is null, a tap does nothing.
     */
    private ChatInputCallback inputCallback;

    public void setInputCallback(ChatInputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        // Each view's listener captures its own code. "[del]" is shown and sent as that literal
        // text.
        for (final String code : SMILES) {
            TextView view = new TextView(inflater.getContext());
            view.setText(code);
            // These padding values are pixels, not dp.
            view.setPadding(24, 16, 24, 16);
            view.setOnClickListener(v -> {
                if (inputCallback instanceof ChatEvents.Listener) {
                    ((ChatEvents.Listener) inputCallback).onSmileyClick(new SmileUtils.SmileItem(code));
                }
            });
            layout.addView(view);
        }
        return layout;
    }
}
