/*
 * Web viewer screen fixed to the assistant's address.
 */
package com.elnoren.mobile.robot;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The AI assistant: shows the assistant's page.
 */
public class RobotActivity extends WebAppViewerActivity {
    public static final String ROBOT_URL = "https://robot.campus-app.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The address goes into the launching intent before super.onCreate runs, and it replaces
        // any "url" the caller passed.
        getIntent().putExtra("url", ROBOT_URL);
        super.onCreate(savedInstanceState);
    }
}
