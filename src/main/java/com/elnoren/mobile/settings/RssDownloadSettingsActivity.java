/*
 * Screen that shows only the offline-download-settings title string as its whole content.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The settings of offline downloads.
 */
public class RssDownloadSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.offline_download_setting);
        // The single text view is the whole layout.
        setContentView(title);
    }
}
