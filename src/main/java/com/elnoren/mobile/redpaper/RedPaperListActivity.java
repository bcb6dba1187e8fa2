/*
 * Shows an empty list at once. On a background thread it builds the reward list address from the
 * current account's uid and the category, sid and redPaperCount extras, fetches it and parses it
 * into RedPaper items. Back on the main thread the names are added to the adapter when the status
 * is 1 and data is present; otherwise the list stays empty.
 */
package com.elnoren.mobile.redpaper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import java.util.List;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Who rewarded a post: the names of all the rewards given to the content sid.
 */
public class RedPaperListActivity extends Activity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        // Read on the main thread and captured by the task; the extras must exist.
        final Bundle extras = getIntent().getExtras();
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                // The page is fixed at 1 and the page size is the reward count, at least 1, so all
                // rewards come in one request; a count of 0 or a missing extra still asks for 1.
                String url = ApiUrls.getRewardListUrl(AccountManager.getInstance().getAccount().getUid(), extras.getInt("category"),
                        extras.getString("sid"), 1, Math.max(1, extras.getInt("redPaperCount")));
                Result result = new Result();
                // This runs on the background thread, so the network call does not block the UI.
                result.setRawData(HttpUtils.get(url));
                DataParser.parseList(RedPaperListActivity.this, result, RedPaper.class);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // Status 1 is the success test used here; any other status leaves the list empty.
                if (result.getStatus() == 1 && result.getData() != null) {
                    // Assumes DataParser.parseList stored a ListData of RedPaper items in the
                    // result.
                    for (RedPaper redPaper : (List<RedPaper>) ((ListData) result.getData()).getList()) {
                        adapter.add(redPaper.getName());
                    }
                }
            }
        }.execute();
    }
}
