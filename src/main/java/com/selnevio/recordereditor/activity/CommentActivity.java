/*
 * Lists the comments handed in, newest last, and appends a comment stamped with the "currentTime"
 * extra each time send is pressed with non-blank text. The whole list, old and new, goes back as
 * the result on the back key.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.ElnorenPair;

import java.util.ArrayList;

/**
 * The comments on a recorded note, each at its playback time ("EXPORT_COMMENT_LIST"): a new one
 * is added at "currentTime", and the list goes back to the player when the screen closes.
 */
public class CommentActivity extends Activity {

    public ArrayList<ElnorenPair> comments;
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("noteTitle"));
        comments = getIntent().getParcelableArrayListExtra("EXPORT_COMMENT_LIST");
        // A missing extra becomes an empty list, so sending and returning still work.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (ElnorenPair comment : comments) {
            // Each row reads as the time, two spaces, then the text.
            adapter.add(comment.first + "  " + comment.second);
        }
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText(R.string.comment_send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                // The time is read from the intent at each send, so every comment added in one
                // visit gets the same time.
                ElnorenPair comment = new ElnorenPair(getIntent().getStringExtra("currentTime"), text);
                comments.add(comment);
                adapter.add(comment.first + "  " + comment.second);
                input.setText("");
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(send);
        layout.addView(list);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // Only the back key sets this result; the screen closed any other way hands nothing back.
        // It is set before super, which finishes the activity.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXPORT_COMMENT_LIST", comments));
        super.onBackPressed();
    }
}
