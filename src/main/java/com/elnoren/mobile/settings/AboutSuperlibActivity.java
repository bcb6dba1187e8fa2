/*
 * Builds a two-line screen in code: the "about" heading, then the app name with the installed
 * version from the package manager.
 */
package com.elnoren.mobile.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * About the app: its name and the version of its own package.
 */
public class AboutSuperlibActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.about);
        TextView app = new TextView(this);
        try {
            // The version comes from this app's own package info. If the lookup throws
            // NameNotFoundException, the second line is left empty and only the stack trace is
            // printed.
            app.setText(getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(app);
        setContentView(layout);
    }
}
