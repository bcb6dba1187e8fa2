/*
 * Shows the intent's optional title and its message together in one TextView that fills the
 * screen.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows a push message's title, when it has one, and text over the app.
 */
public class PushNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        String title = getIntent().getStringExtra("title");
        // With a title the text is the title, a newline, then the message; without one it is only
        // the message. A missing message shows as the word null, because string concatenation
        // turns null into that text.
        message.setText((title == null ? "" : title + "\n") + getIntent().getStringExtra("message"));
        setContentView(message);
    }
}
