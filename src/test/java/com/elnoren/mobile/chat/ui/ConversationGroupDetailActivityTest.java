package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.group.GroupHelper;
import app.chat.input.GroupInviteActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The settings of a group chat show the group's name and members, offer its owner to dismiss it and
 * a member who joined to quit it, and show and send the group's invite code.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationGroupDetailActivityTest {

    @Test
    public void theOwnerSeesTheGroupAndMayDismissIt() {
        AccountManager.getInstance().openLoginUrl(null);
        String me = AccountManager.getInstance().getAccount().getUid();
        GroupHelper.saveGroup(new EMGroup("g-1", "Physics 101", "{}", me));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", "g-1");

        ConversationGroupDetailActivity activity = Robolectric
                .buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals("Physics 101", activity.groupHeader.nameView.getText().toString());
        assertEquals("Members(1人)", activity.groupHeader.memberCountView.getText().toString());
        assertEquals("解散群聊", ((android.widget.Button) activity.groupFooter.getChildAt(5)).getText().toString());
    }

    @Test
    public void aJoinedGroupsSettingsListItsCreatorAsOwnerAndShowAndSendItsInviteCode() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/group/inviteCode", "{\"result\":1,\"data\":{\"inviteCode\":\"K7Q2ZP\"}}");
            AccountManager.getInstance().openLoginUrl(null);
            // u-8 made the group; the user joins it.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-7", "Reading club", "{}", "u-8"));
            EMClient.getInstance().groupManager().joinGroup("g-7");
            EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            hello.addBody(new EMTextMessageBody("Welcome"));
            hello.setChatType(EMMessage.ChatType.GroupChat);
            hello.setFrom("u-8");
            hello.setTo("g-7");
            EMClient.getInstance().chatManager().receiveMessage(hello);
            ChattingActivity chat = MessagesTab.openConversation("g-7");

            chat.findViewById(R.id.btnRight).performClick();
            ConversationGroupDetailActivity settings =
                    (ConversationGroupDetailActivity) MessagesTab.open(shadowOf(chat).getNextStartedActivity());
            for (int i = 0; i < 100 && settings.memberAdapter.getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The owner is the group's creator: a member who joined may quit it, not dismiss it.
            ViewGroup owner = (ViewGroup) settings.memberAdapter.getView(0, null, null);
            assertEquals("u-8", ((TextView) owner.getChildAt(0)).getText().toString());
            assertEquals("退出群聊", ((Button) settings.groupFooter.getChildAt(5)).getText().toString());

            settings.groupFooter.getChildAt(2).performClick();
            GroupInviteActivity invite = (GroupInviteActivity) MessagesTab.open(
                    shadowOf(settings).getNextStartedActivityForResult().intent);
            for (int i = 0; i < 100 && invite.inviteCode == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("K7Q2ZP", invite.codeView.getText().toString());
            assertTrue(server.request("learn.example/group/inviteCode").query.contains("groupId=g-7"));
            invite.sendButton.performClick();
            Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("K7Q2ZP"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }
}
