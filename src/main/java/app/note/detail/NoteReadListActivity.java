/*
 * Shows a single line: the read label followed by the readCount extra, which is 0 when the intent
 * lacks it; a count of 5 gives the label followed by 5.
 */
package app.note.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The readers of a note, opened with the note's id and its read count.
 */
public class NoteReadListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getString(R.string.topiclist_code_Read) + getIntent().getIntExtra("readCount", 0));
        setContentView(title);
    }
}
