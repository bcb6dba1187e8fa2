package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the screen that writes a new topic in a group ({"groupId": ..., "groupBBSId": ...}).
 */
@JsClientName(name = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopicExecutor extends BaseJsClient {
    public OpenCreateTopicExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle args = new Bundle();
            args.putString("groupId", jsonObject.optString("groupId"));
            args.putString("groupBBSId", jsonObject.optString("groupBBSId"));
            args.putInt("from", CreateTopicActivity.FROM_NEW_GROUP);
            startActivity2(new Intent(activity, CreateTopicActivity.class).putExtra("args", args));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
