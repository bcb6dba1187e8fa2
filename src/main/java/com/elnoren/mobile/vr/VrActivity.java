package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The VR component of a page: takes the Bundle "args" with "title" and "vrParam" (the page's
 * JSON), and shows the title and what the page asked for.
 */
public class VrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        setTitle(args.getString("title"));
        TextView paramView = new TextView(this);
        paramView.setText(args.getString("vrParam"));
        setContentView(paramView);
    }
}
