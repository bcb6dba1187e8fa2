package app.mobile.main.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Sends a red packet to a chat. Payment can't be had here: the screen names the chat (the "attachs" extra) and sends nothing.
 */
public class ChatRedPaperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("红包");
        setContentView(view);
    }
}
