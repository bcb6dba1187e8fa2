package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;
import app.net.resource.ResourceParser;

/**
 * The user's subscribed resources, as the server lists them; opened for a result, a tap picks one
 * and hands it back as "data" (its JSON as the server gave it).
 */
public class ResourceActivity extends AppCompatActivity {
    private JSONArray resources = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.mine_title);
        final ListView list = new ListView(this);
        list.addHeaderView(title, null, false);
        list.setOnItemClickListener((parent, view, position, id) -> pick(position - list.getHeaderViewsCount()));
        setContentView(list);
        final String url = ApiUrls.getResourceSearchUrl(AccountManager.getInstance().getAccount().getPuid(), null);
        TaskRunner.runInBackground(() -> {
            final String answer = HttpUtils.get(url);
            runOnUiThread(() -> show(list, answer));
        });
    }

    private void show(ListView list, String answer) {
        List<String> titles = new ArrayList<>();
        try {
            resources = new JSONObject(answer == null ? "{}" : answer).optJSONArray("data");
            for (int i = 0; resources != null && i < resources.length(); i++) {
                titles.add(ResourceParser.getTitle(ResourceParser.parse(resources.getJSONObject(i))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void pick(int position) {
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", resources.optJSONObject(position).toString()));
            finish();
        }
    }
}
