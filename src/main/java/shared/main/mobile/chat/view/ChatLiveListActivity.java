/*
 * Builds its screen in code: a vertical layout holding a title text and a list of lives, with each
 * row written as the live's title, a dash and the user's name. A tap on a row returns that
 * ChatLiveInfo2 with RESULT_OK and closes the screen, so the caller reads it in onActivityResult.
 */
package shared.main.mobile.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatLiveList;

import java.util.ArrayList;
import java.util.List;

import app.core.ui.base.BaseActivity;

/**
 * Lists the live streams running in a group chat (the "chatLiveList" extra) under the chat's "title"; a tap hands
 * the live back as "chatLiveInfo".
 */
public class ChatLiveListActivity extends BaseActivity {
    public TextView titleView;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is final because the click listener reads the tapped item from it. Row
        // positions match list indexes because the rows are built in the same order.
        final List<ChatLiveInfo2> lives = ((ChatLiveList) getIntent().getSerializableExtra("chatLiveList")).getLiveList();
        List<String> rows = new ArrayList<>();
        for (ChatLiveInfo2 live : lives) {
            rows.add(live.getLiveTitle() + " - " + live.getUserName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast to Parcelable selects the parcelable putExtra overload, and the caller
            // reads the item back under the same key.
            setResult(RESULT_OK, new Intent().putExtra("chatLiveInfo", (Parcelable) lives.get(position)));
            finish();
        });
        root.addView(listView);
        setContentView(root);
    }
}
