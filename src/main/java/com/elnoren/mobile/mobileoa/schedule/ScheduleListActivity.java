/*
 * Builds its list in code, fills it from the local store, then runs a pull, a label push and a
 * to-do push one after another, each starting only when the one before reports success. The list
 * is redrawn from the store before the pull and again after it succeeds; the pushes do not redraw
 * it. Any failure ends the chain silently and nothing is shown for it.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.todo.sync.ScheduleDao;
import app.todo.sync.SyncCallback;
import app.todo.sync.TodoSync;

/**
 * The user's schedule list: the to-dos stored on this device, by title. On opening it pulls the
 * to-do server's changes, shows them, then pushes the labels and the to-dos changed here.
 */
public class ScheduleListActivity extends AppCompatActivity implements SyncCallback {
    /**
     * Holds titles only, in the order the store query returns them.
     */
    public ArrayAdapter<String> adapter;
    public String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.schedule_list);
        FrameLayout layout = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.schedule_list_empty);
        layout.addView(list);
        layout.addView(empty);
        // With no rows the ListView hides itself and shows this text in its place.
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        setContentView(layout);

        // Needs a signed-in account; the puid keys both the local query and every sync call.
        account = AccountManager.getInstance().getAccount().getPuid();
        // Stored to-dos appear at once, so the screen is not blank while the pull runs.
        showTodos();
        // The activity itself is the callback, so a finished pull lands in onSuccess or onFailure
        // below.
        TodoSync.pullAll(this, account, this);
    }

    private void showTodos() {
        // Clearing first keeps a refill from doubling the rows.
        adapter.clear();
        for (ScheduleInfo todo : ScheduleDao.getInstance(this).queryTodosByAccount(account)) {
            adapter.add(todo.getTitle());
        }
    }

    /** The pull is in: shows it, then pushes the labels and, once they are in, the to-dos. */
    @Override
    public void onSuccess() {
        showTodos();
        // Nesting the calls makes the to-do push wait until the label push has succeeded.
        TodoSync.pushLabels(this, account, new SyncCallback() {
            @Override
            public void onSuccess() {
                TodoSync.pushTodos(ScheduleListActivity.this, account, new SyncCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * A failed pull keeps the rows shown earlier and skips both pushes.
     */
    @Override
    public void onFailure() {
    }
}
