/*
 * Runs a member search on every edit of the box: afterTextChanged trims the text and calls search.
 * search clears the found lists, rebuilds the candidate uids from the cached IM group, and keeps
 * each uid whose shown name contains the word. foundUids and foundNames stay index-aligned:
 * foundNames backs the adapter, and foundUids gives the uid that a tapped row opens in
 * LoginInfoActivity.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import app.chat.group.GroupHelper;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.ui.base.BaseActivity;

/**
 * Searches the members of the group chat of the "imGroupId" extra: a word lists the owner, admins and members whose
 * shown name holds it; a tap opens the member's page.
 */
public class SearchImGroupMemberActivity extends BaseActivity {
    public EditText searchEdit;
    public ListView listView;
    private final List<String> foundUids = new ArrayList<>();
    private final List<String> foundNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(this);
        searchEdit.setHint("搜索群成员");
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        root.addView(searchEdit);
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, foundNames));
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, LoginInfoActivity.class).putExtra("uid", foundUids.get(position))));
        root.addView(listView);
        setContentView(root);
    }

    private void search(String word) {
        // Clearing first stops results for the previous word from staying in the lists.
        foundUids.clear();
        foundNames.clear();
        EMGroup group = GroupHelper.getGroup(getIntent().getStringExtra("imGroupId"));
        // An unknown group or an empty word leaves both lists empty, so clearing the box clears
        // the results.
        if (group != null && !word.isEmpty()) {
            List<String> members = new ArrayList<>(group.getAdminList());
            members.addAll(group.getMembers());
            // Removing the owner and then inserting it at 0 lists the owner first, and only once:
            // owner o, admins [a] and members [m] give [o, a, m].
            members.remove(group.getOwner());
            members.add(0, group.getOwner());
            for (String uid : members) {
                ContactPersonInfo person = AttentionManager.getInstance(this).getContactPerson(uid);
                // With no contact, or a contact without a shown name, the member is matched and
                // shown by uid.
                String name = person == null || TextUtils.isEmpty(person.getShowName()) ? uid : person.getShowName();
                // The match is a case-sensitive substring test.
                if (name.contains(word)) {
                    foundUids.add(uid);
                    foundNames.add(name);
                }
            }
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }
}
