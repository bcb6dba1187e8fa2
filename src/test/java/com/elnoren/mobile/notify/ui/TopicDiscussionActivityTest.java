package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A chat's "topic" attachment starts a discussion with the two people of the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDiscussionActivityTest {

    @Test
    public void aChatStartsADiscussionWithItsPeople() {
        AccountManager.getInstance().openLoginUrl(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-51").putExtra("showUsername", "u-51");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        chat.onAttachmentItemClick(R.string.attach_topic);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TopicDiscussionActivity.class.getName(), started.intent.getComponent().getClassName());
        SelPersonInfo people = started.intent.getParcelableExtra("selPersonInfo");
        assertEquals("u-51", people.list_person.get(1).getUid());

        TopicDiscussionActivity topic = Robolectric.buildActivity(TopicDiscussionActivity.class, started.intent).setup().get();
        assertEquals(topic.getString(R.string.topiclist_createTopic), topic.titleView.getText().toString());
    }
}
