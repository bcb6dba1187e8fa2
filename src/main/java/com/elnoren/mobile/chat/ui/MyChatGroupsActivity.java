/*
 * Lists the user's joined group chats as checkable rows and returns the ticked ones when the
 * confirm button is pressed. The groups are fetched from the chat server in the background. Each
 * group becomes a ConversationInfo in groups and a title in the list, in the same order, so the
 * list's checked positions index straight into groups.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats the user has joined. With "choiceModel" the user ticks several and confirms; the
 * chosen ones go back as "selectedItems" (ConversationInfo, type 2).
 */
public class MyChatGroupsActivity extends AppCompatActivity {
    private final List<ConversationInfo> groups = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // Height 0 with weight 1 lets the list take all the space left above the confirm button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        root.addView(confirm);
        setContentView(root);

        final boolean choice = getIntent().getBooleanExtra("choiceModel", false);
        // Without "choiceModel" the list still allows one checked row, so the button then returns
        // at most one group.
        listView.setChoiceMode(choice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        // The joined groups are asked of the server off the UI thread and listed once they arrive.
        new AsyncTask<Void, Void, List<EMGroup>>() {
            @Override
            protected List<EMGroup> doInBackground(Void... params) {
                try {
                    return EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed fetch yields an empty list, so onPostExecute has a list to iterate
                    // and the screen simply shows no rows.
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<EMGroup> joined) {
                List<String> titles = new ArrayList<>();
                for (EMGroup group : joined) {
                    ConversationInfo info = new ConversationInfo();
                    info.setId(group.getGroupId());
                    info.setTitle(group.getGroupName());
                    info.setType(2);
                    groups.add(info);
                    titles.add(group.getGroupName());
                }
                // The row layout matches the choice mode, so each row shows a checkbox or a radio
                // button.
                listView.setAdapter(new ArrayAdapter<>(MyChatGroupsActivity.this, choice ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice, titles));
            }
        }.execute();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ConversationInfo> selected = new ArrayList<>();
                // If the button is pressed before the fetch finishes, groups is still empty and an
                // empty selection is returned.
                for (int i = 0; i < groups.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        selected.add(groups.get(i));
                    }
                }
                // RESULT_OK is set even when nothing is checked; the caller then gets an empty
                // list.
                setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", selected));
                finish();
            }
        });
    }
}
