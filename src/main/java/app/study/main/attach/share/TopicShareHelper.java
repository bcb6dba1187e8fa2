/*
 * Announces a topic in one of two ways. sendToChat sends a group-chat text message through the
 * Hyphenate chat client, carrying the topic as JSON. sendToCircle posts the topic JSON to the
 * circle endpoint for a bbsid on a background thread.
 */
package app.study.main.attach.share;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.apache.http.message.BasicNameValuePair;

import java.util.Collections;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Tells a group's members of a new topic: in the group's chat, or on the circle of a special
 * group.
 */
public class TopicShareHelper {

    /** Sends the topic's title to the group's chat, with the topic as the message's attachment. */
    public static void sendToChat(Activity activity, Group group, Topic topic) {
        // The title is the visible text, and the group's chat id is the recipient.
        EMMessage message = EMMessage.createTxtSendMessage(topic.getTitle(), group.getGroupChatId());
        // Without this the message would go as a one-to-one chat.
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("attachment", JsonParser.get().toJson(topic));
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** Posts the topic to the circle of bbsid, off the main thread. */
    public static void sendToCircle(Activity activity, final Topic topic, final String bbsid) {
        // Returns at once; the answer of the post is not read, so the caller gets no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.post(ApiUrls.LEARN + "circle/share?bbsid=" + bbsid,
                        Collections.singletonList(new BasicNameValuePair("topic", JsonParser.get().toJson(topic))));
            }
        }).start();
    }
}
