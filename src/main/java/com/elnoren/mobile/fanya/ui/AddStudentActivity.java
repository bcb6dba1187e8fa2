package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Adds students to a course class; it takes the "args" bundle (title, courseId, classId,
 * memberType, needVerification) and shows its title.
 */
public class AddStudentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        TextView title = new TextView(this);
        if (args != null) {
            title.setText(args.getString("title"));
        }
        setContentView(title);
    }
}
