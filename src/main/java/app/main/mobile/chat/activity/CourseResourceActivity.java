/*
 * Shows a single TextView with a fixed title as the whole screen.
 */
package app.main.mobile.chat.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The resources of a class chat's course (the "courseInfo" extra).
 */
public class CourseResourceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("课程资源");
        setContentView(view);
    }
}
