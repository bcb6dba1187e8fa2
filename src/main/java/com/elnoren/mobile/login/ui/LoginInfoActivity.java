package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import app.common.util.HttpUtils;

import org.json.JSONObject;

/**
 * A user's info (the extras "uid" and "puid"): the name and school that the server gives, under
 * the extra "title" when there is one.
 */
public class LoginInfoActivity extends Activity {
    public static final String USER_INFO_URL = "https://learn.example/user/info";

    public static void start(Context context, String uid, String puid) {
        context.startActivity(new Intent(context, LoginInfoActivity.class).putExtra("uid", uid).putExtra("puid", puid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView infoView = new TextView(this);
        setContentView(infoView);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        String url = USER_INFO_URL + "?uid=" + getIntent().getStringExtra("uid") + "&puid="
                + getIntent().getStringExtra("puid");
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try {
                    JSONObject user = new JSONObject(HttpUtils.get(urls[0])).getJSONObject("data");
                    return user.optString("name") + "\n" + user.optString("schoolname");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String info) {
                infoView.setText(info);
            }
        }.execute(url);
    }
}
