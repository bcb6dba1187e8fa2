package app.client.mobile.classgroup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The group tasks of a course class; it takes the course as "key" and shows it.
 */
public class ClassGroupTaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("key"));
        setContentView(title);
    }
}
