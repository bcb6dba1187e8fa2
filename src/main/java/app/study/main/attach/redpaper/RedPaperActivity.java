package app.study.main.attach.redpaper;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Sends a red packet with a post. Payment can't be had here, so the screen says so and returns no
 * packet.
 */
public class RedPaperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("暂不支持发红包");
        setContentView(view);
    }
}
