/*
 * Fetches a group's info on a background thread, using the page's two ids and the signed-in user's
 * puid. On the main thread it then starts the topic editor with the group as a Parcelable in a
 * bundle. A failed request, an unparsable answer or an empty data field all end in a toast instead
 * of the editor. The page gets no answer either way.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.core.mobile.common.ThreadPools;
import app.jsbridge.JsClientName;
import app.net.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the screen that writes a new topic in a group ({"groupId": ..., "groupBBSId": ...}), with
 * the group's data from the server, since the editor offers what the user may do in the group.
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
            // optString turns missing ids into empty strings, which are still sent to the server
            // rather than rejected here.
            final String groupId = jsonObject.optString("groupId");
            final String groupBBSId = jsonObject.optString("groupBBSId");
            // doInBackground runs on the shared executor and onPostExecute on the main thread,
            // where starting an activity and showing a toast are allowed.
            new AsyncTask<Void, Void, Group>() {
                @Override
                protected Group doInBackground(Void... voids) {
                    // This network call must stay off the main thread, which is why it runs inside
                    // doInBackground.
                    String answer = HttpUtils.get(ApiUrls.getGroupInfoUrl(groupId, groupBBSId,
                            AccountManager.getInstance().getAccount().getPuid(), 0));
                    try {
                        // The TypeToken keeps the generic Group type, so the parser can build
                        // TData's data as a Group and not as a map.
                        TData<Group> data = JsonParser.get().fromJson(answer, new TypeToken<TData<Group>>() {
                        }.getType());
                        return data == null ? null : data.getData();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Group group) {
                    // A null group covers every failure above: no answer, bad JSON, or no data.
                    if (group == null) {
                        ToastUtils.show(activity, R.string.loading_failed);
                        return;
                    }
                    Bundle args = new Bundle();
                    // The group travels as a Parcelable inside a bundle stored under the args
                    // extra.
                    args.putParcelable("groupInfo", group);
                    startActivity2(new Intent(activity, CreateTopicActivity.class).putExtra("args", args));
                }
            }.executeOnExecutor(ThreadPools.getExecutor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
