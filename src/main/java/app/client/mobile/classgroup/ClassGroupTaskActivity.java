/*
 * Redirecting activity. It shows a loading label, loads the course whose id comes in the "key"
 * extra through CourseLoader, then starts GroupTaskActivity and finishes itself. The activity
 * stays open only if loading fails, in which case the label changes to the failure text.
 */
package app.client.mobile.classgroup;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.grouptask.GroupTaskActivity;

import app.core.ui.base.BaseActivity;
import app.main.classroom.helper.CourseLoader;

/**
 * The group tasks of a course class; it takes the course as "key", loads it and hands over to the
 * class task hub: its first class, or the tip to create one when it has none. "needLoad" stays as
 * passed; nothing names its use.
 */
public class ClassGroupTaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView title = new TextView(this);
        title.setText(R.string.loading);
        setContentView(title);
        final String courseId = getIntent().getStringExtra("key");
        CourseLoader.loadCourse(this, courseId, this, course -> {
            // A null course means loading failed. The activity stays open showing the failure
            // text, so the user is not dropped onto another screen.
            if (course == null) {
                title.setText(R.string.loading_failed);
                return;
            }
            // With classes, the course's first class is passed. Without any, the activity passes
            // only the course id, with a null first argument.
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                GroupTaskActivity.startWithCourse(this, course.clazzList.get(0), course, 0);
            } else {
                GroupTaskActivity.startWithIds(this, null, courseId, 0);
            }
            // Finishes itself only after starting the next screen, so the loading screen does not
            // stay in the back stack.
            finish();
        });
    }
}
