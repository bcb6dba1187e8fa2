/*
 * Reads the "args" bundle from the launching intent, uses its "title" as the screen title, and
 * shows its "vrParam" text in a single TextView that fills the screen.
 */
package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Stand-in for the VR renderer of a page's VR component, which can't be had: takes the Bundle
 * "args" with "title" and "vrParam" (the page's JSON), shows the title and what the page asked
 * for, and renders nothing.
 */
public class VrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the "args" bundle; the next lines read from it without a
        // check.
        Bundle args = getIntent().getBundleExtra("args");
        setTitle(args.getString("title"));
        TextView paramView = new TextView(this);
        paramView.setText(args.getString("vrParam"));
        setContentView(paramView);
    }
}
