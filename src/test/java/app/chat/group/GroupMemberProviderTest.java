/*
 * Sets up a group with owner u-1 and member u-2 in the chat client's group manager and saves a
 * contact named Li Na for u-2. It then checks that a GroupMemberProvider given that group resolves
 * the typed name Li Na to uid u-2.
 */
package app.chat.group;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.contacts.sync.attention.AttentionManager;

/**
 * A name typed after "@" is found among the group's members by the members' names.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberProviderTest {

    @Test
    public void memberIsFoundByName() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-1", "Study group", "{}", "u-1"));
        EMClient.getInstance().groupManager().joinGroup("g-1");
        EMClient.getInstance().groupManager().addUsersToGroup("g-1", new String[]{"u-2"});
        // The group holds only ids, so the name Li Na reaches the provider only through this saved
        // contact.
        AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Li Na", "u-2", null);
        GroupMemberProvider provider = new GroupMemberProvider(RuntimeEnvironment.getApplication());
        provider.setGroup(new GroupChatInfo(EMClient.getInstance().groupManager().getGroup("g-1")));

        assertEquals("u-2", provider.findMember("Li Na").getUid());
    }
}
