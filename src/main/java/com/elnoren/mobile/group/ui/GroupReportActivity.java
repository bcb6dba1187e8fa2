/*
 * Reads the report subject from the "args" bundle and builds a screen in code with a subject line,
 * one radio button per entry of REASONS and an optional text. Submit posts all of these to the
 * report URL on the thread pool. If the reply's result is 1, a success toast shows and the screen
 * closes; any other reply shows the server's msg or a default failure text and leaves the form for
 * another try.
 */
package com.elnoren.mobile.group.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;

/**
 * Reports what the "args" extra names (uid, puid, type, sourceId or sourceIdstr, sourceContent): it shows what is
 * reported, a reason to pick and a text; Submit sends them to the server, then a toast and the screen closes.
 */
public class GroupReportActivity extends BaseActivity {
    /**
     * The order matters: each reason's radio button gets id index + 1, and submit maps the checked
     * id back into this array.
     */
    public static final String[] REASONS = {"色情低俗", "广告骚扰", "违法违规", "其他"};
    public TextView sourceView;
    public RadioGroup reasonGroup;
    public EditText contentEdit;
    public Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getIntent().getBundleExtra("args");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sourceView = new TextView(this);
        String chatName = null;
        try {
            // sourceContent is parsed as a JSON object only to show its chatName; a missing value
            // parses as an empty object, and text that isn't JSON just leaves chatName null.
            chatName = new JSONObject(args.getString("sourceContent", "{}")).optString("chatName", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sourceView.setText("举报：" + args.getString("type") + (chatName == null ? "" : " " + chatName));
        root.addView(sourceView);
        reasonGroup = new RadioGroup(this);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton reason = new RadioButton(this);
            // Ids start at 1, so the checked id minus one is the index; for the third reason the
            // id is 3 and REASONS[2] is sent.
            reason.setId(i + 1);
            reason.setText(REASONS[i]);
            reasonGroup.addView(reason);
        }
        // The last reason is checked by default, and the user can't uncheck a radio group by
        // tapping it, so an id is always checked when submit reads it.
        reasonGroup.check(REASONS.length);
        root.addView(reasonGroup);
        contentEdit = new EditText(this);
        contentEdit.setHint("补充说明（选填）");
        root.addView(contentEdit);
        submitButton = new Button(this);
        submitButton.setText("提交");
        submitButton.setOnClickListener(v -> submit(args));
        root.addView(submitButton);
        setContentView(root);
    }

    private void submit(Bundle args) {
        // Bundle.getLong gives 0 when sourceId is absent, so a value is sent for sourceId
        // alongside sourceIdstr in every case.
        final List<NameValuePair> params = ApiUrls.buildRequestParams(
                new String[]{"uid", "puid", "type", "sourceId", "sourceIdstr", "sourceContent", "reason", "content"},
                new Object[]{args.getString("uid"), args.getString("puid"), args.getString("type"), args.getLong("sourceId"),
                        args.getString("sourceIdstr"), args.getString("sourceContent"),
                        REASONS[reasonGroup.getCheckedRadioButtonId() - 1], contentEdit.getText().toString()});
        submitButton.setEnabled(false);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return new JSONObject(HttpUtils.post(ApiUrls.getGroupReportUrl(), params));
                } catch (Exception e) {
                    // Any network or parse failure becomes an empty object, whose result reads as
                    // 0 and so takes the failure branch.
                    return new JSONObject();
                }
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // The button is re-enabled on both outcomes, so a failed report can be sent again.
                submitButton.setEnabled(true);
                if (answer.optInt("result") == 1) {
                    ToastUtils.show(GroupReportActivity.this, "举报成功");
                    finish();
                } else {
                    String msg = answer.optString("msg");
                    ToastUtils.show(GroupReportActivity.this, TextUtils.isEmpty(msg) ? "举报失败" : msg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
