package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Creates a course in the folder given as "folderId".
 */
public class CreateCourseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(com.elnoren.mobile.R.string.create_course);
        setContentView(title);
    }
}
