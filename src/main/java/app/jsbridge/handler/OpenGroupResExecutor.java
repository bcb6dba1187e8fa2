/*
 * Opens a group's resource folder by passing the "GroupId" and "Groupbbsid" values from the page's
 * JSON to FolderNavigator.openGroupResource, with two zero arguments. Keys are matched
 * case-sensitively, and missing keys arrive as empty strings. There is no blank check, so
 * malformed input ends in the catch and is only logged.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.main.mobile.topic.folder.FolderNavigator;

import org.json.JSONObject;

/**
 * 打开群资源
 */
@JsClientName(name = "CLIENT_OPEN_GROUPRES")
public class OpenGroupResExecutor extends BaseJsClient {
    public OpenGroupResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }



	 /*
	   * 打开群资源
	   * 格式
	   * {
	   * "Groupbbsid": ...,
	   * "GroupId": ...
	   * }
	   */
    @Override
    public void handle(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String Groupbbsid = jsonObject.optString("Groupbbsid");
            String GroupId = jsonObject.optString("GroupId");
            FolderNavigator.openGroupResource(activity, GroupId, Groupbbsid, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
