/*
 * Shows a user's name and school, fetched with a GET built from the uid and puid extras, and then
 * decides whether to offer the remark button. An AsyncTask does the fetch: its background step
 * stores the data object as the user field and returns the display text. onPostExecute puts that
 * text up and, only when a user was parsed, asks FollowStatusApi whether the signed-in user
 * follows them. The button opens UserRemarkActivity, and the remark it returns is kept and shown
 * on the button.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.model.Account;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.mobile.main.social.api.FollowStatusApi;

import org.json.JSONObject;

/**
 * A user's info (the extras "uid" and "puid"): the name and school that the server gives, under
 * the extra "title" when there is one. A user whom the signed-in user follows gets the entry to
 * the remark and groups given to them.
 */
public class LoginInfoActivity extends Activity {
    public static final String USER_INFO_URL = "https://learn.example/user/info";
    /**
     * Request code that ties onActivityResult to the remark screen opened by openRemark.
     */
    public static final int REQUEST_REMARK = 0xff31;

    public UserProfile user;
    public Button remarkButton;
    /**
     * Starts empty and is passed to the remark screen, so a second visit opens with the last saved
     * remark.
     */
    public String remark = "";

    public static void start(Context context, String uid, String puid) {
        context.startActivity(new Intent(context, LoginInfoActivity.class).putExtra("uid", uid).putExtra("puid", puid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView infoView = new TextView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(infoView);
        remarkButton = new Button(this);
        remarkButton.setText(R.string.make_group_default);
        // Hidden until checkFollowed finds that the user is followed, so the remark entry never
        // shows for anyone else.
        remarkButton.setVisibility(View.GONE);
        remarkButton.setOnClickListener(v -> openRemark());
        layout.addView(remarkButton);
        setContentView(layout);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        // The ids go into the query string exactly as given; a missing extra becomes the text
        // "null" through string concatenation.
        String url = USER_INFO_URL + "?uid=" + getIntent().getStringExtra("uid") + "&puid="
                + getIntent().getStringExtra("puid");
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                try {
                    // Reads the answer's data object, which is parsed into user here on the
                    // background thread, before onPostExecute runs.
                    JSONObject user = new JSONObject(HttpUtils.get(urls[0])).getJSONObject("data");
                    LoginInfoActivity.this.user = JsonParser.getInstance().fromJson(user.toString(), UserProfile.class);
                    // optString gives "" for a missing key, so the text may be no more than a line
                    // break.
                    return user.optString("name") + "\n" + user.optString("schoolname");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the fetch or the JSON shows an empty text; user stays unset,
                    // so the follow check is skipped.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String info) {
                infoView.setText(info);
                // Only a parsed user has a uid to ask about.
                if (user != null) {
                    checkFollowed();
                }
            }
        }.execute(url);
    }

    private void checkFollowed() {
        Account account = new Account();
        account.setUid(user.getUid());
        new FollowStatusApi().queryFollowStatus(account, result -> {
            try {
                // Needs both a status of 1 and a true isFollower in data; a missing key counts as
                // false, and a malformed body is only logged.
                if (result.getStatus() == 1 && new JSONObject(result.getRawData()).getJSONObject("data").optBoolean("isFollower")) {
                    remarkButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void openRemark() {
        Bundle args = new Bundle();
        // The remark screen gets the user, the current remark and isMyAttent set to true, matching
        // the follow that checkFollowed confirmed.
        args.putSerializable("userInfo", user);
        args.putString("friendMark", remark);
        args.putBoolean("isMyAttent", true);
        startActivityForResult(new Intent(this, UserRemarkActivity.class).putExtra("args", args), REQUEST_REMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && data != null) {
            // Accepts only an OK result that carries data; the new remark comes back inside the
            // "args" bundle and is appended to the button text after a colon.
            remark = data.getBundleExtra("args").getString("remark");
            remarkButton.setText(getString(R.string.make_group_default) + ": " + remark);
        }
    }
}
