/*
 * Opens the class group task screen for a course. The page's "key" and "needLoad" values are
 * copied from its JSON parameter into the launching Intent's extras. Blank input returns at once,
 * and malformed JSON is caught and only logged.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.client.mobile.classgroup.ClassGroupTaskActivity;
import app.client.mobile.common.IntentLauncher;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_CLASS_GROUP_TASK")
public class ClassGroupTaskExecutor extends BaseJsClient {
    public ClassGroupTaskExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;

        try {
            JSONObject jsonObject = new JSONObject(param);
            String courseId = jsonObject.optString("key");
            // optInt gives 0 when needLoad is missing or not numeric, and optString gives "" for a
            // missing key. Either way the screen receives both extras.
            int needLoad = jsonObject.optInt("needLoad");

            Intent intent = new Intent(getActivity(), ClassGroupTaskActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", courseId);
            bundle.putInt("needLoad", needLoad);
            intent.putExtras(bundle);
            IntentLauncher.startActivity(getActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
