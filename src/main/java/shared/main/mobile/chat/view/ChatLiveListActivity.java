package shared.main.mobile.chat.view;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Lists the live streams running in a group chat (the "chatLiveList" extra).
 */
public class ChatLiveListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("直播列表");
        setContentView(view);
    }
}
