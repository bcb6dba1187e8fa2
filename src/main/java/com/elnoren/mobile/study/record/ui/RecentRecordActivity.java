/*
 * Loads the user's resource logs from ResourceLogRepository into records and shows their titles in
 * a plain list. titles fills records and the returned titles together, so the item at a list
 * position is the record at the same index, and onListItemClick opens that record through
 * ResourceOpener. Subclasses narrow the list by calling titles(true).
 */
package com.elnoren.mobile.study.record.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.net.resource.ResourceOpener;

/**
 * All the user's records of opened resources, pinned ones first (the extra "type": 1 for all); a
 * tap opens the record's resource.
 */
public class RecentRecordActivity extends ListActivity {

    /**
     * Kept parallel to the adapter's titles and replaced on every titles call.
     */
    private final List<ResourceLog> records = new ArrayList<>();

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles(false)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes records directly, which holds only while the adapter was built from the
        // latest titles call.
        ResourceOpener.open(this, records.get(position).getResource());
    }

    /** The records' titles, of the pinned ones only when pinnedOnly. */
    List<String> titles(boolean pinnedOnly) {
        List<String> titles = new ArrayList<>();
        // Clearing first makes each call replace records instead of appending to them.
        records.clear();
        List<ResourceLog> logs = ResourceLogRepository.getInstance().loadResourceLogs(this).getValue();
        for (ResourceLog log : logs) {
            // A log counts as pinned only when getTopSign() is exactly 1. With pinnedOnly false
            // every log is kept, in the order the repository returns them.
            if (!pinnedOnly || log.getTopSign() == 1) {
                records.add(log);
                titles.add(log.getTitle());
            }
        }
        return titles;
    }
}
