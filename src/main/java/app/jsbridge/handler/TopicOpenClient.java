/*
 * Opens a group topic from a JS request. handle reads the group and topic ids, source and uuid,
 * builds Group and Topic models, and prepares ResourceRefresher with a TopicArgsBean. It then
 * starts TopicBodyActivity for result from the viewer fragment. When that activity returns
 * RESULT_OK with canRefresh true, onActivityResult posts CLIENT_REFRESH_EVENT to the web client.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.mobile.main.resource.ResourceRefresher;

import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_OPEN_TOPIC")
public class TopicOpenClient extends BaseJsClient {
    /**
     * Matched in onActivityResult to decide whether to refresh the page.
     */
    public static final int TOPIC_REQUEST_CODE = 65433;

    public TopicOpenClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, and OK results without data or canRefresh, leave the page as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TOPIC_REQUEST_CODE:
                    if (data != null) {
                        boolean canRefresh = data.getBooleanExtra("canRefresh", false);
                        if (canRefresh) {
                            webClient.postCommand("CLIENT_REFRESH_EVENT");
                        }
                    }
                    break;
            }


        }
    }

    @Override
    public void handle(String arg) {
        if (StringUtils2.isEmpty(arg)) return;
        try {
            JSONObject object = new JSONObject(arg);
            // Missing keys become "" for strings and 0 for numbers, so a topic can be opened with
            // id 0 and an empty group id.
            String GroupId = object.optString("GroupId");
            String Groupbbsid = object.optString("Groupbbsid");
            long TopicId = object.optLong("TopicId");
            int source = object.optInt("source");
            String uuid = object.optString("uuid");
            Topic topic = new Topic();
            topic.setId(TopicId);
            Group group = new Group();
            group.setId(GroupId);
            group.setBbsid(Groupbbsid);
            TopicArgsBean bean = new TopicArgsBean(group, topic, 4);
            // Source 2 gives from 8, both on the bean and in the bundle. Any other source, such as
            // 0 or 1, leaves the bean at its constructor value and puts 4 in the bundle.
            if (source == 2) {
                bean.setFrom(8);
            }
            ResourceRefresher.getInstance().prepare(activity, bean);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            if (source == 2) {
                bundle.putInt("from", 8);
            } else if (source == 1) {
                bundle.putInt("from", 4);
            } else {
                bundle.putInt("from", 4);
            }
            bundle.putString("groupId", GroupId);
            bundle.putParcelable("groupInfo", group);
            bundle.putLong("topicId", TopicId);
            // uuid is added only when present, so the activity sees no key rather than an empty
            // string.
            if (!TextUtils.isEmpty(uuid)) {
                bundle.putString("uuid", uuid);
            }
            // All extras are nested in one bundle under "args", not placed on the intent directly.
            intent.putExtra("args", bundle);
            getViewerFragment().startActivityForResult(intent, TOPIC_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
