/*
 * Reads the forwarded content and the chosen groups from the "args" bundle, shows the group names
 * above a text box, and on publish posts one topic request per group on a pool thread. All the
 * requests share the same form; each one gets its own random uuid and the group's bbsid. After the
 * last request the outcome goes back to the caller on the main thread and the screen closes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.core.mobile.common.ThreadPools;
import app.net.ApiUrls;

/**
 * Publishes what is forwarded ("args": "forwardParams") as a new topic in each of the groups
 * chosen ("selectedGroups"), with the words the user adds. It hands back "success" when every
 * group took the topic.
 */
public class CreateTopicActivityNew extends Activity {
    public TextView groupsView;
    public EditText contentEdit;
    public Button publishButton;
    public ForwardParams forwardParams;
    public ArrayList<Group> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }
        // The parcelables are this app's classes, so the bundle needs the app class loader to
        // unmarshal them.
        args.setClassLoader(getClassLoader());
        forwardParams = args.getParcelable("forwardParams");
        groups = args.getParcelableArrayList("selectedGroups");
        // Without either value nothing can be published, so the screen closes at once with the
        // default result.
        if (forwardParams == null || groups == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        groupsView = new TextView(this);
        StringBuilder names = new StringBuilder();
        for (Group group : groups) {
            // Names are joined with "、" and no separator comes before the first; for groups A, B
            // and C the text is "A、B、C".
            names.append(names.length() == 0 ? "" : "、").append(group.getName());
        }
        groupsView.setText(names);
        contentEdit = new EditText(this);
        publishButton = new Button(this);
        publishButton.setText("发布");
        publishButton.setOnClickListener(v -> publish());
        root.addView(groupsView);
        root.addView(contentEdit);
        root.addView(publishButton);
        setContentView(root);
    }

    private void publish() {
        // The button stays disabled because the screen always finishes once the requests are done,
        // so a second tap can't send duplicate topics.
        publishButton.setEnabled(false);
        final Map<String, String> form = new HashMap<>();
        // The title is always empty, and the form is built once on the main thread and reused
        // unchanged for every group.
        form.put("topicTitle", "");
        form.put("topicContent", contentEdit.getText().toString().trim());
        form.put("attachment", JsonParser.getInstance().toJson(forwardParams.getAttachmentList()));
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPools.getExecutor().execute(() -> {
            boolean allTaken = true;
            for (Group group : groups) {
                List<NameValuePair> query = new ArrayList<>();
                query.add(new BasicNameValuePair("uuid", UUID.randomUUID().toString()));
                query.add(new BasicNameValuePair("bbsid", group.getBbsid()));
                query.add(new BasicNameValuePair("puid", puid));
                String answer = HttpUtils.upload(ApiUrls.getAddTopicUrl(query), form, new HashMap<String, File>());
                // A failure doesn't stop the loop: every group still gets its request, and
                // allTaken stays false once any answer fails.
                allTaken &= taken(answer);
            }
            final boolean success = allTaken;
            mainHandler.post(() -> {
                Intent data = new Intent();
                if (success) {
                    data.putExtra("success", "1");
                }
                // RESULT_OK is set even on failure, so callers can tell success only by the
                // presence of "success".
                setResult(RESULT_OK, data);
                finish();
            });
        });
    }

    /**
     * True only for a JSON answer whose result is 1; a null answer, text that isn't JSON, or a
     * missing result (optInt gives 0) all count as failed.
     */
    private static boolean taken(String answer) {
        try {
            return answer != null && new JSONObject(answer).optInt("result") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
