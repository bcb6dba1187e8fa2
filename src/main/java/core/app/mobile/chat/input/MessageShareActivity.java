package core.app.mobile.chat.input;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses the chats to forward a message to.
 */
public class MessageShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("选择会话");
        setContentView(view);
    }
}
