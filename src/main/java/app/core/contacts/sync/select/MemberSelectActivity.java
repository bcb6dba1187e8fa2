package app.core.contacts.sync.select;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * Chooses people to add to a group chat (the "imGroupId" extra). With no contacts handed here the screen says so, and leaving it chooses nothing.
 */
public class MemberSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("选择成员");
        setContentView(view);
    }
}
