/*
 * Builds its screen in code: a multiple-choice list of group names over a confirm button, with the
 * title and limit taken from the intent that GroupSelector.open sends. The cached groups show at
 * once, and again after a refresh load finishes. The list rows and the groups field are filled in
 * the same order, so a checked row index picks the group at that index. On confirm, the checked
 * groups go back through GroupSelector.deliver.
 */
package app.share.select;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;

/**
 * The picker of GroupSelector: the user's groups, of which up to "maxCount" are ticked and confirmed.
 */
public class GroupSelectActivity extends AppCompatActivity {
    /**
     * Mirrors the adapter rows one to one; showGroups refills both together.
     */
    private final List<Group> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // A missing extra means 1; zero or less turns off the limit check in the click listener.
        maxCount = getIntent().getIntExtra("maxCount", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        root.addView(confirm);
        setContentView(root);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the row, so the count includes it. For example,
                // with maxCount 2 and two rows ticked, a third tick makes 3 > 2 and is undone here
                // with a toast naming the limit.
                if (maxCount > 0 && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    ToastUtils.show(GroupSelectActivity.this, "最多选择" + maxCount + "个");
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Group> selected = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        selected.add(groups.get(i));
                    }
                }
                finish();
                GroupSelector.getInstance().deliver(selected, maxCount);
            }
        });
        final GroupManager manager = GroupManager.getInstance(this);
        showGroups(manager.getGroups());
        // Shows what the manager already holds, then redraws once the refreshed list arrives.
        manager.load(this, GroupManager.LoadMode.REFRESH, new Runnable() {
            @Override
            public void run() {
                showGroups(manager.getGroups());
            }
        });
    }

    private void showGroups(List<Group> list) {
        groups.clear();
        groups.addAll(list);
        adapter.clear();
        for (Group group : list) {
            adapter.add(group.getName());
        }
    }
}
