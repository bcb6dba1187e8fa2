/*
 * Takes the attachments a page reports as selected and sends them to the activity below when both
 * activities can exchange messages. It then closes the current activity with the list as its
 * result. The "message" array is parsed through a Gson type token so that the generic list type
 * survives erasure.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.ui.WebClient;

import app.client.base.ui.ActivityCallback;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectedExecutor extends BaseJsClient {
    public AttachmentSelectedExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String param) {
        if (StringUtils2.isEmpty(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // A missing "message" makes optJSONArray return null and toString throw. The outer
            // catch only logs this, so the activity stays open and no result is set.
            ArrayList<Attachment> attachmentList = JsonParser.get().fromJson(jsonObject.optJSONArray("message").toString(), type);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attachmentList", attachmentList);
            // The bundle is sent only when both the current and the previous activity implement
            // ActivityCallback. Otherwise only the Intent result carries the list.
            if (activity instanceof ActivityCallback) {
                Activity preActivity = ((ActivityCallback) activity).previousActivity();
                if (preActivity instanceof ActivityCallback) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", attachmentList);
                    ((ActivityCallback) preActivity).sendMessage(65369, bundle);
                }
            }
            // setResult comes before finish, so the caller receives RESULT_OK with the
            // "attachmentList" extra.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
