package com.elnoren.mobile.push;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows a push message's title and text over the app.
 */
public class PushNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("message"));
        setContentView(message);
    }
}
