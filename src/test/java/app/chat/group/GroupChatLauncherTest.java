/*
 * Checks that GroupChatLauncher, given a SelPersonInfo holding a single person, opens a one-to-one
 * ChattingActivity. The test reads the started intent's component and its personInfo extra.
 */
package app.chat.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing one person starts a one-to-one chat with that person.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatLauncherTest {

    @Test
    public void onePersonChosenOpensTheirChat() {
        AccountManager.getInstance().openLoginUrl(null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("u-7");
        person.setName("Zhao Lei");
        SelPersonInfo chosen = new SelPersonInfo();
        chosen.addItem(person);

        // The started intent is read on the next line without idling a looper, so startCreateFlow
        // must start the chat synchronously; the third argument is null here.
        new GroupChatLauncher(host, chosen, null).startCreateFlow();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u-7", ((ContactPersonInfo) started.getParcelableExtra("personInfo")).getUid());
    }
}
