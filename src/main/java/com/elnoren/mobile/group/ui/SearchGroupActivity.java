/*
 * A search box over a list. Each editor action on the box trims the text and runs one search in a
 * background task, and the names found replace the list's contents on the main thread. Every
 * search shares the adapter field.
 */
package com.elnoren.mobile.group.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.net.ApiUrls;
import common.app.mobile.group.ui.GroupBaseActivity;

/**
 * Searches the groups by a keyword and lists the names of those found.
 */
public class SearchGroupActivity extends GroupBaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText searchEdit = new EditText(this);
        searchEdit.setSingleLine();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        layout.addView(searchEdit);
        layout.addView(listView);
        setContentView(layout);
        // Any editor action starts a search, not only the search action, and an empty keyword is
        // searched as well; returning true marks the action as handled here.
        searchEdit.setOnEditorActionListener((view, actionId, event) -> {
            search(searchEdit.getText().toString().trim());
            return true;
        });
    }

    private void search(final String keyword) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> names = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(HttpUtils.get(ApiUrls.getSearchGroupUrl(keyword))).optJSONArray("data");
                    // A missing or non-array data gives an empty result, since the null check sits
                    // in the loop condition.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        names.add(data.optJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    // A failed request or reply keeps the names read so far, so the list may show
                    // a partial result or none.
                    e.printStackTrace();
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                adapter.clear();
                adapter.addAll(names);
            }
        }.execute();
    }
}
