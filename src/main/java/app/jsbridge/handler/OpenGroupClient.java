/*
 * Opens a group screen from JSON the page sends. When GroupInfo is present, the intent targets
 * TopicListActivity with the raw group info and a from code. If a web client exists, it also gets
 * a resourceEntry built from the current page's url, title and toolbar flag. Otherwise a GroupId
 * or Groupbbsid makes FolderNavigator build the intent instead. Any parse or put failure is
 * printed and no screen starts.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.branch.TopicListActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.main.group.ResourceTypes;
import app.main.mobile.topic.folder.FolderNavigator;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 打开群组
 */
@JsClientName(name = "CLIENT_OPEN_GROUP")
public class OpenGroupClient extends BaseJsClient {
    public OpenGroupClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String extrasJsonStr) {
        if (StringUtils2.isEmpty(extrasJsonStr)) {
            return;
        }

        try {
            JSONObject extrasJsonObj = new JSONObject(extrasJsonStr);
            // optString gives an empty string for a missing key and optInt gives 0, so absent
            // fields never throw here.
            String groupId = extrasJsonObj.optString("GroupId");
            String bbsId = extrasJsonObj.optString("Groupbbsid");
            String groupInfoString = extrasJsonObj.optString("GroupInfo");
            int sourceType = extrasJsonObj.optInt("sourceType");

            String resType = null;
            if (!StringUtils2.isEmpty(groupInfoString)) {
                // A GroupInfo value that is not valid JSON throws here and is caught below, so
                // nothing opens.
                JSONObject groupInfo = new JSONObject(groupInfoString);
                resType = groupInfo.optString("type");
            }

            int ctype = extrasJsonObj.optInt("ctype", 1);

            Intent it = new Intent(getActivity(), TopicListActivity.class);
            Bundle extras = new Bundle();

            if (!StringUtils2.isBlank(groupInfoString)) {// 小组资源

                extras.putString("groupInfo4Res", groupInfoString);
                extras.putInt("from", 5);

                if (webClient != null) {
                    String url = webClient.getCurrentUrl();
                    int userClientTool = viewerParams.getUseClientTool();
                    String title = webClient.getTitle();
                    JSONObject resourceEntryObject = new JSONObject();
                    resourceEntryObject.put("url", url);
                    resourceEntryObject.put("showClientToolbar", userClientTool);
                    resourceEntryObject.put("title", title);
                    // resourceType is set only for TYPE_3 or TYPE_4; other types, or a null
                    // resType, leave it out.
                    if (ResourceTypes.TYPE_3.equals(resType)) {
                        extras.putInt("resourceType", 3);
                    } else if (ResourceTypes.TYPE_4.equals(resType)) {
                        extras.putInt("resourceType", 4);
                    }
                    extras.putString("resourceEntry", resourceEntryObject.toString());
                    extras.putBoolean("hideRight", true);
                }
                it.putExtras(extras);
            } else if (!StringUtils2.isBlank(groupId) || !StringUtils2.isBlank(bbsId)) {
                Intent tempIntent = FolderNavigator.navigate(getActivity(),
                        groupId, bbsId, null, sourceType);
                // The navigator's intent replaces the default one, so the earlier
                // TopicListActivity intent is dropped.
                it = tempIntent;
            }

            // With no GroupInfo, GroupId or Groupbbsid, this starts TopicListActivity with no
            // extras.
            getActivity().startActivity(it);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
