/*
 * Shows the item's title and a confirm button. Confirming posts the item's type, and its data as
 * JSON, on a pool thread, and the reply is handled on the main thread. Success returns the reply's
 * data as "msg" and closes the screen; failure shows a toast and re-enables the button so the user
 * can try again.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.core.mobile.common.ThreadPools;
import app.net.ApiUrls;

/**
 * Carries out a page's one-key operation ("oneKeyOperationItem") once the user confirms it: the
 * server does it, and its answer goes back to the caller as "msg".
 */
public class OneKeyOperationActivity extends Activity {
    public TextView titleView;
    public Button confirmButton;
    public OneKeyOperationItem<?> item;

    /**
     * The bundle's entries are copied into the intent's extras, so the bundle must hold
     * "oneKeyOperationItem"; the result goes back to the fragment under requestCode.
     */
    public static void start(Fragment fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), OneKeyOperationActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = getIntent().getParcelableExtra("oneKeyOperationItem");
        // Without an item there is nothing to confirm, so the screen closes with the default
        // result.
        if (item == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(item.getTitle());
        confirmButton = new Button(this);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> operate());
        root.addView(titleView);
        root.addView(confirmButton);
        setContentView(root);
    }

    private void operate() {
        // The button stays disabled until the reply is handled, so one confirmation sends one
        // request.
        confirmButton.setEnabled(false);
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", item.getType()));
        params.add(new BasicNameValuePair("data", JsonParser.getInstance().toJson(item.getData())));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPools.getExecutor().execute(() -> {
            final String answer = HttpUtils.post(ApiUrls.getOneKeyOperationUrl(), params);
            mainHandler.post(() -> done(answer));
        });
    }

    private void done(String answer) {
        // The user may leave while the request runs, so a reply for a finishing screen is dropped.
        if (isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(answer);
            // Only result 1 counts as success; for example, {"result":1,"data":"done"} returns
            // "done" as msg.
            if (object.optInt("result") == 1) {
                setResult(RESULT_OK, new Intent().putExtra("msg", object.optString("data")));
                finish();
                return;
            }
            ToastUtils.show(this, object.optString("msg", "操作失败"));
        } catch (Exception e) {
            ToastUtils.show(this, "操作失败");
        }
        confirmButton.setEnabled(true);
    }
}
