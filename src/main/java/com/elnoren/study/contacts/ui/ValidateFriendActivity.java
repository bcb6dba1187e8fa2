/*
 * Builds a message field and a send button in code. send posts puid, an add or remove action and
 * the message on a background thread. The reply decides whether the screen closes with RESULT_OK
 * or stays open with an error toast. Both starters launch for a result, so the caller learns of
 * success under its requestCode.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.Arrays;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.home.recommend.data.RecommendParser;

/**
 * Sends a friend request with a short message to the person of the extra "puid", or, with
 * "isFriend", removes the friend; ends with RESULT_OK when the server agrees.
 */
public class ValidateFriendActivity extends Activity {
    public static final String FRIEND_URL = "https://contacts.campus-app.example/apis/friend/validate";

    public static void startForResult(Activity activity, int requestCode, String puid, boolean isFriend) {
        activity.startActivityForResult(new Intent(activity, ValidateFriendActivity.class)
                .putExtra("puid", puid).putExtra("isFriend", isFriend), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode, String uid, String puid, boolean isFriend) {
        activity.startActivityForResult(new Intent(activity, ValidateFriendActivity.class).putExtra("uid", uid)
                .putExtra("puid", puid).putExtra("isFriend", isFriend), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(this);
        message.setHint(R.string.validate_friend_message);
        Button send = new Button(this);
        send.setText(R.string.validate_friend_send);
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(v -> send(message.getText().toString()));
    }

    private void send(final String message) {
        final String puid = getIntent().getStringExtra("puid");
        // Extras are read on each tap. An isFriend of true sends "remove"; a false or absent
        // isFriend sends "add".
        final String action = getIntent().getBooleanExtra("isFriend", false) ? "remove" : "add";
        // The post runs on the thread-pool executor, so the network call stays off the main
        // thread. onPostExecute returns to the main thread, where the result can be set and the
        // activity finished.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpUtils.post(FRIEND_URL, Arrays.<NameValuePair>asList(new BasicNameValuePair("puid", puid),
                        new BasicNameValuePair("action", action), new BasicNameValuePair("message", message)));
            }

            @Override
            protected void onPostExecute(String answer) {
                // Only status 1 counts as success. Any other status keeps the screen open so the
                // user can send again.
                if (RecommendParser.parseResult(answer).getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(ValidateFriendActivity.this, getString(R.string.validate_friend_failed));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
