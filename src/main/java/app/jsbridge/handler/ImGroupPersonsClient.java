/*
 * Returns the ids of an IM group's admins and members to the page for the "groupid" it sends. The
 * lookup runs on a shared pool thread: the locally cached group is used when it has any ids,
 * otherwise the group is fetched from the server and saved locally. onPostExecute posts the group
 * id and the id list under this client's name, unless the web client or activity is gone. A blank
 * or missing groupid does nothing, and a server error yields a null list.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.os.AsyncTask;

import com.fanzhou.ui.WebClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.core.mobile.common.ThreadPools;
import app.jsbridge.JsClientName;
import app.chat.group.GroupHelper;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_GET_IMGROUP_PERSONS")
public class ImGroupPersonsClient extends BaseJsClient {

    public ImGroupPersonsClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isBlank(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String groupId = jsonObject.optString("groupid");
            if (StringUtils2.isBlank(groupId)) {
                return;
            }
            // Running on the shared executor keeps these lookups off AsyncTask's default serial
            // queue.
            new AsyncTask<Void, Void, List<String>>() {

                @Override
                protected List<String> doInBackground(Void... voids) {
                    List<String> idList;
                    EMGroup emGroup = GroupHelper.getLocalGroup(groupId);
                    if (emGroup != null) {
                        // Admins come first and members follow; duplicates are not removed.
                        idList = new ArrayList<>(emGroup.getAdminList());
                        idList.addAll(emGroup.getMembers());
                        // An empty cached list counts as missing and falls through to a server
                        // fetch.
                        if (!idList.isEmpty()) {
                            return idList;
                        }
                    }
                    try {
                        emGroup = GroupHelper.fetchGroupFromServer(groupId);
                        GroupHelper.saveGroup(emGroup);

                        idList = new ArrayList<>(emGroup.getAdminList());
                        idList.addAll(emGroup.getMembers());
                        return idList;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<String> uIdList) {
                    // The result is dropped when the page or activity has gone away while the
                    // lookup ran.
                    if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("grouid", groupId);
                        object.put("users", new JSONArray(uIdList));
                        String result = object.toString();
                        webClient.postEvent(getClientName(), result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(executor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance shares the same pool.
     */
    private static Executor executor = ThreadPools.getExecutor();

}
