/*
 * Shows the locally stored notices at once, then starts the notice sync and the draft sync. Each
 * SyncEvent posted on the EventBus reloads the list on the main thread. The titles in the adapter
 * and the notices list are filled together in the same order, so a tapped position maps to its
 * notice.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;

import app.main.mobile.notice.event.SyncEvent;
import app.notice.db.NoticeDao;
import notice.draft.NoticeDraftSync;
import notice.draft.NoticeSyncManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The received notices: syncs them and the drafts with the server and lists the titles of the
 * stored notices, pinned first; a tap opens the notice's body.
 */
public class NoticeListActivity extends Activity {

    private ArrayAdapter<String> adapter;
    private final List<NoticeInfo> notices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
        ((ListView) findViewById(R.id.lv_notice)).setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, NoticeBodyActivity.class).putExtra("noticeId", notices.get(position).getId())));
        // Registered before the syncs start, so no SyncEvent from them is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        showNotices();
        NoticeSyncManager.getInstance(this).startSync("0");
        NoticeDraftSync.getInstance(this).syncDrafts();
    }

    /** Back on the list: asks the server whether there is something new, and syncs when there is. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Unlike onCreate, this only asks for the sync status rather than starting a full sync.
        NoticeSyncManager.getInstance(this).fetchSyncStatus();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSync(SyncEvent event) {
        showNotices();
    }

    private void showNotices() {
        // Both lists are cleared and refilled from the store each time, so the screen shows what
        // NoticeDao holds at that moment.
        adapter.clear();
        notices.clear();
        notices.addAll(NoticeDao.getInstance(this).listPageMain(""));
        for (NoticeInfo notice : notices) {
            adapter.add(notice.getTitle());
        }
    }
}
