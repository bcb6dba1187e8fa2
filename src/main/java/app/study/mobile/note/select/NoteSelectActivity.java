package app.study.mobile.note.select;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses notes to send. The notes are kept by the note screens; with none handed here the
 * screen says so, and leaving it chooses nothing.
 */
public class NoteSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("没有可选的笔记");
        setContentView(view);
    }
}
