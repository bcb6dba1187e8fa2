/*
 * Opens the topic list for one folder of a group, built from the page's bbsid, name and
 * folder_uuid. handle puts a Group and a TopicFolder into the bundle and starts the screen with
 * REQUEST_TOPIC_FOLDER. When that screen returns OK, onActivityResult sets RESULT_OK on the
 * hosting activity and finishes it. folderList is shared by every call on the same instance.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.StringUtils2;

import java.util.ArrayList;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_TOPIC_FOLDER")
public class OpenTopicFolderClient extends BaseJsClient {
    /**
     * Only a result with this code and RESULT_OK closes the hosting activity. Any other result
     * leaves it open.
     */
    public static final int REQUEST_TOPIC_FOLDER = 4068;
    public ArrayList<TopicFolder> folderList = new ArrayList<TopicFolder>();

    public OpenTopicFolderClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC_FOLDER && resultCode == Activity.RESULT_OK) {
            // The OK is handed on to the hosting activity's own caller before the activity
            // finishes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void handle(String message) {
        // Empty input returns here. Missing keys become empty strings through optString, so the
        // screen still opens with blank values.
        if (StringUtils2.isEmpty(message))
            return;
        try {
            JSONObject obj = new JSONObject(message);
            String bbsid = obj.optString("bbsid");
            String name = obj.optString("name");
            String folder_uuid = obj.optString("folder_uuid");
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("group_choiceModel", false);
            Group group = new Group();
            group.setName(name);
            group.setBbsid(bbsid);
            bundle.putParcelable("groupInfo", group);
            TopicFolder folder = new TopicFolder();
            folder.setFolder_uuid(folder_uuid);
            bundle.putParcelable("folder", folder);
            // folderList is a field, so it is cleared first and the list passed on holds only this
            // call's folder.
            folderList.clear();
            folderList.add(folder);
            bundle.putParcelableArrayList("folderlist", folderList);
            intent.putExtras(bundle);
            // Started for a result so that the reply reaches onActivityResult above.
            startForResult(intent, REQUEST_TOPIC_FOLDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
