/*
 * Turns the page's specialTitle and specialId into the title and id extras of an
 * EditSubjectActivity launch; empty payloads return early and parse failures are only printed.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.EditSubjectActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * Opens EditSubjectActivity for the special with the given title and id.
 */
@JsClientName(name = "CLIENT_SPECIAL_EDIT")
public class SpecialEditClient extends BaseJsClient {
    public SpecialEditClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Missing keys give empty strings, so the activity still opens with an empty title or
            // id.
            String specialTitle = jsonObject.optString("specialTitle");
            String specialId = jsonObject.optString("specialId");
            Intent intent = new Intent(activity, EditSubjectActivity.class);
            intent.putExtra("title", specialTitle);
            intent.putExtra("id", specialId);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
