/*
 * Opens a chat with u-51, picks the topic attachment and follows the TopicDiscussionActivity it
 * starts. The topic screen publishes a topic against the stubbed publish reply and finishes. Its
 * result is then handed back to the chat by hand, after which the chat's last message must carry
 * the topic. Both waits poll the main looper in 20 ms steps.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A chat's "topic" attachment starts a discussion with the two people of the chat; the topic
 * written there is published on the server and goes into the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDiscussionActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aTopicWrittenFromAChatIsPublishedAndSentThere() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        // The publish reply holds the topic under msg, not data, with id 7 and the title that
        // later shows up in the chat attachment.
        server.put("notice.app.example/topic/discussion/publish", "{\"result\":1,\"msg\":{\"id\":7,\"title\":\"Exam dates\"}}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-51").putExtra("showUsername", "u-51");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The attachment is chosen by the string resource of its menu entry.
        chat.onAttachmentItemClick(R.string.attach_topic);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TopicDiscussionActivity.class.getName(), started.intent.getComponent().getClassName());
        SelPersonInfo people = started.intent.getParcelableExtra("selPersonInfo");
        // The person list is expected to hold the chat partner u-51 at index 1.
        assertEquals("u-51", people.list_person.get(1).getUid());

        TopicDiscussionActivity topic = Robolectric.buildActivity(TopicDiscussionActivity.class, started.intent).setup().get();
        assertEquals(topic.getString(R.string.topiclist_createTopic), topic.titleView.getText().toString());
        topic.contentEdit.setText("Exam dates");
        // The topic is published from the title bar; the bottom bar's send is hidden.
        assertEquals(View.GONE, topic.bottomBar.sendView.getVisibility());
        topic.titleSendView.performClick();
        // Waits up to about two seconds for the topic screen to finish, which it does after
        // publishing.
        for (int i = 0; i < 100 && !topic.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only content=Exam is matched, so the check passes however the space in "Exam dates" is
        // encoded in the query.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("topic/discussion/publish")
                && r.query.contains("content=Exam")));

        // Robolectric does not deliver results between activities by itself. receiveResult passes
        // the topic screen's result code and intent to the chat as the answer to the request it
        // started.
        shadowOf(chat).receiveResult(started.intent, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
        String attachment = "";
        for (int i = 0; i < 100 && !attachment.contains("Exam dates"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            EMMessage last = EMClient.getInstance().chatManager().getConversation("u-51").getLastMessage();
            // last is null until the conversation has a message, and getStringAttribute returns
            // the empty default while there is no attachment attribute.
            attachment = last == null ? "" : last.getStringAttribute("attachment", "");
        }
        assertTrue(attachment, attachment.contains("topicDiscuss"));
    }
}
