/*
 * Builds the reward list URL from the intent's createid, category and id, fetches it once on the
 * thread pool and shows each user's name in a plain list. Only one request is made, with the fixed
 * arguments 1 and 20.
 */
package com.elnoren.mobile.group.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;

/**
 * The users who rewarded a note or topic: the "id" extra names it, "category" its kind and
 * "createid" its author.
 */
public class RewardUserListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        final String url = ApiUrls.getRewardListUrl(getIntent().getStringExtra("createid"),
                Integer.parseInt(getIntent().getStringExtra("category")), getIntent().getStringExtra("id"), 1, 20);
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> names = new ArrayList<>();
                try {
                    // The names sit at data.list[i].name; an entry without a name gives
                    // optString's default.
                    JSONArray list = new JSONObject(HttpUtils.get(url)).getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        names.add(list.getJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    // no answer or no list: nobody is shown
                }
                // On any failure the names read before it are kept, so a list cut short by a bad
                // entry still shows its earlier rows.
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                listView.setAdapter(new ArrayAdapter<>(RewardUserListActivity.this, android.R.layout.simple_list_item_1, names));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
