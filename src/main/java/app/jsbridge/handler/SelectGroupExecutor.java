/*
 * Opens the group picker for the page and sends the picked groups back as an event. handle reads
 * maxSelectLimitCount, registers groupSelectListener on the GroupSelector singleton and opens the
 * picker. Both callback forms end in sendSelectedGroups.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.share.select.GroupSelector;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择群组
 */
@JsClientName(name = "CLIENT_SELECT_GROUP")
public class SelectGroupExecutor extends BaseJsClient {

    public SelectGroupExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) return;
        openGroupSelector(json);
    }

    //打开群选择
    private void openGroupSelector(String json) {
        try {
            JSONObject params = new JSONObject(json);
            // A missing value reads as 0 and is passed to the picker unchanged.
            int maxSelectLimitCount = params.optInt("maxSelectLimitCount");
            // The listener replaces the one set before.
            GroupSelector.getInstance().setCallback(groupSelectListener);
            // The second argument is passed as null.
            GroupSelector.open(activity, null, maxSelectLimitCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void sendSelectedGroups(List<Group> groups) {
        if (groups == null) return;
        try {
            String jsonResult = JsonParser.getInstance().toJson(groups);
            JSONObject params = new JSONObject();
            // The groups go in as a JSON string, not an array, so the page receives for example
            // {"selectInfo":"[…]"} and must parse the value a second time.
            params.put("selectInfo", jsonResult);
            triggerEvent(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public GroupSelector.GroupSelectCallback groupSelectListener = new GroupSelector.GroupSelectCallback() {
        @Override
        public void onGroupSelected(List<Group> result) {
            // In this form an empty, non-null list is still sent.
            sendSelectedGroups(result);
        }

        @Override
        public void onGroupsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> allSelectedGroup) {
            // Only groups are used: topics, folders and allSelectedGroup are dropped, and an empty
            // pick sends nothing.
            if (groups != null && groups.size() > 0) {
                sendSelectedGroups(groups);
            }
        }
    };
}
