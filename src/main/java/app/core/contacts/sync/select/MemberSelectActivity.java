/*
 * Lets the user pick people to add to an IM group, with the current members shown first and locked
 * as checked. onCreate seeds people with the members from ContactsRepository, appends the account
 * unit's people through addPersons, then builds the button, an optional search header and the
 * multi-choice list. An async unit load later calls addPersons again and refreshes the adapter.
 * The people list, the names list and the list rows share one index, so every append must go
 * through addPersons to keep them aligned. Confirm hands the newly checked uids to the IM SDK on a
 * pool thread.
 */
package app.core.contacts.sync.select;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import app.chat.group.GroupHelper;
import app.common.task.TaskCallback2;
import app.common.util.ToastUtils;
import app.contacts.sync.ContactSyncManager;
import app.contacts.sync.ContactsRepository;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.ui.base.BaseActivity;

/**
 * Chooses people to add to a group chat (the "imGroupId" extra): the account unit's people, those kept and those that
 * load, the current members (handed over in ContactsRepository) checked for good. Confirm adds the
 * newly checked to the IM group and returns RESULT_OK; Back chooses nothing. With "showSearchHeader" a search field
 * above the list shows the people whose name holds the typed word, and a tap on one checks them as the list's rows do.
 */
public class MemberSelectActivity extends BaseActivity {
    /**
     * Indices 0 to memberCount-1 hold the current members and later indices hold the added unit
     * people; rows are only ever appended, so a row's index never changes once checked.
     */
    public final List<ContactPersonInfo> people = new ArrayList<>();
    /**
     * Row labels, kept index-aligned with people; the list adapter and the search header both read
     * this same list.
     */
    private final List<String> names = new ArrayList<>();
    public ListView listView;
    public Button confirmButton;
    public EditText searchEdit;
    public ListView searchList;
    /**
     * Number of rows at the top that are existing members; it is fixed in onCreate, before any
     * unit person is appended.
     */
    private int memberCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        people.addAll(ContactsRepository.loadSelectedItems(true));
        memberCount = people.size();
        // Runs before the adapter is built so the people already cached appear on the first draw.
        addPersons();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirmButton = new Button(this);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> addChecked());
        root.addView(confirmButton);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < memberCount; i++) {
            listView.setItemChecked(i, true);
        }
        // The members stay checked.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In multiple-choice mode the ListView has already toggled the row before this
            // listener runs, so re-checking a member row cancels the uncheck.
            if (position < memberCount) {
                listView.setItemChecked(position, true);
            }
        });
        if (getIntent().getBooleanExtra("showSearchHeader", false)) {
            // Added before listView, so the search field and its results sit between the button
            // and the list.
            addSearchHeader(root, names);
        }
        root.addView(listView);
        setContentView(root);
        ContactSyncManager.getInstance(this).loadUnitContactsAsync(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // Only appends people who arrived with the load, so existing rows and their check
                // states keep their positions.
                addPersons();
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        }, AccountManager.getInstance().getAccount().getFid(), false);
    }

    /** Adds the account unit's people that the list lacks, after the rows there are. */
    private void addPersons() {
        // Deduplicates by uid through indexOf, which is linear, so each call costs people × unit
        // persons comparisons.
        for (ContactPersonInfo person : AttentionManager.getInstance(this).getUnitPersons(AccountManager.getInstance().getAccount().getFid())) {
            if (indexOf(person.getUid()) < 0) {
                people.add(person);
            }
        }
        // Starts at names.size() so only newly appended people get a label; an empty show name
        // falls back to the uid.
        for (int i = names.size(); i < people.size(); i++) {
            ContactPersonInfo person = people.get(i);
            names.add(TextUtils.isEmpty(person.getShowName()) ? person.getUid() : person.getShowName());
        }
    }

    private void addSearchHeader(LinearLayout root, final List<String> names) {
        // Maps each search-result position to its row index in the main list, rebuilt on every
        // edit.
        final List<Integer> found = new ArrayList<>();
        searchEdit = new EditText(this);
        searchList = new ListView(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                found.clear();
                List<String> foundNames = new ArrayList<>();
                // Empty text skips the loop and leaves an empty result list; the match is a
                // case-sensitive substring test, e.g. names Ann, Joanna, Bob with "nn" gives found
                // [0, 1].
                for (int i = 0; s.length() > 0 && i < names.size(); i++) {
                    if (names.get(i).contains(s)) {
                        found.add(i);
                        foundNames.add(names.get(i));
                    }
                }
                searchList.setAdapter(new ArrayAdapter<>(MemberSelectActivity.this, android.R.layout.simple_list_item_1, foundNames));
            }
        });
        searchList.setOnItemClickListener((parent, view, position, id) -> {
            listView.setItemChecked(found.get(position), true);
            // Clearing the text fires afterTextChanged with an empty string, which empties the
            // result list again.
            searchEdit.setText("");
        });
        root.addView(searchEdit);
        root.addView(searchList);
    }

    private int indexOf(String uid) {
        for (int i = 0; i < people.size(); i++) {
            // TextUtils.equals treats two nulls as equal and a null against a value as unequal.
            if (TextUtils.equals(people.get(i).getUid(), uid)) {
                return i;
            }
        }
        return -1;
    }

    private void addChecked() {
        final List<String> uids = new ArrayList<>();
        // Starts at memberCount, so existing members are never sent to the group again even though
        // they show as checked.
        for (int i = memberCount; i < people.size(); i++) {
            if (listView.isItemChecked(i)) {
                uids.add(people.get(i).getUid());
            }
        }
        if (uids.isEmpty()) {
            // Nothing new was checked, so the screen closes without setResult and the caller gets
            // the default RESULT_CANCELED.
            finish();
            return;
        }
        final String groupId = getIntent().getStringExtra("imGroupId");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().addUsersToGroup(groupId, uids.toArray(new String[0]));
                    // Refreshes the cached group after the add, so later readers see the new
                    // member list.
                    GroupHelper.cacheGroup(EMClient.getInstance().groupManager().getGroup(groupId));
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean added) {
                if (added) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the checks intact, so Confirm can be
                    // pressed again.
                    ToastUtils.show(MemberSelectActivity.this, "操作失败！");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
