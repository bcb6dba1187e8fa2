/*
 * Robolectric tests drive ConversationGroupDetailActivity against the IM client's group manager
 * and, where the screen calls the app's server, a StandInServer whose url() is published through
 * the ApiUrls.SERVER_PROPERTY system property. Each test logs in, builds a group, opens the
 * settings screen (directly or through the chat's right button), then polls the main looper until
 * asynchronous loads reach the member adapter or the invite screen. Server replies are registered
 * with put before the action that requests them, and recorded requests are read back with request
 * to check their query. The helpers locate rows, buttons and dialog parts by child position, so
 * they depend on the child order of those layouts.
 */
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
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.group.GroupHelper;
import app.core.contacts.sync.attention.AttentionManager;
import app.chat.input.GroupInviteActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The settings of a group chat show the group's name and members, offer its owner to dismiss it and
 * a member who joined to quit it, and show and send the group's invite code; the owner removes
 * members through the server by their puids.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationGroupDetailActivityTest {

    @Test
    public void theOwnerSeesTheGroupAndMayDismissIt() {
        // Logging in first gives getAccount a uid on the next line, and that uid is made the
        // group's owner below.
        AccountManager.getInstance().openLoginUrl(null);
        String me = AccountManager.getInstance().getAccount().getUid();
        // The group is saved through GroupHelper rather than created on the IM client, with the
        // user as owner.
        GroupHelper.saveGroup(new EMGroup("g-1", "Physics 101", "{}", me));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", "g-1");

        ConversationGroupDetailActivity activity = Robolectric
                .buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
        // Running the posted main-thread work fills the header before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals("Physics 101", activity.groupHeader.nameView.getText().toString());
        // Only the owner is in the group, so the count reads 1.
        assertEquals("Members(1人)", activity.groupHeader.memberCountView.getText().toString());
        // Footer child 5 is the dismiss-or-quit button: the owner sees 解散群聊 here, while the second
        // test reads 退出群聊 at the same index for a member who joined.
        assertEquals("解散群聊", ((android.widget.Button) activity.groupFooter.getChildAt(5)).getText().toString());
    }

    @Test
    public void aJoinedGroupsSettingsListItsCreatorAsOwnerAndShowAndSendItsInviteCode() throws Exception {
        // The finally block clears the property and stops the server, so later tests never reach a
        // stopped server through a leftover URL.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // Registered before anything opens, because the invite screen requests the code as it
            // loads.
            server.put("learn.example/group/inviteCode", "{\"result\":1,\"data\":{\"inviteCode\":\"K7Q2ZP\"}}");
            AccountManager.getInstance().openLoginUrl(null);
            // u-8 made the group; the user joins it.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-7", "Reading club", "{}", "u-8"));
            EMClient.getInstance().groupManager().joinGroup("g-7");
            // A received group message from the creator gives the group a conversation before
            // openConversation opens it.
            EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            hello.addBody(new EMTextMessageBody("Welcome"));
            hello.setChatType(EMMessage.ChatType.GroupChat);
            hello.setFrom("u-8");
            hello.setTo("g-7");
            EMClient.getInstance().chatManager().receiveMessage(hello);
            ChattingActivity chat = MessagesTab.openConversation("g-7");

            // The chat's right button starts the settings screen; getNextStartedActivity takes
            // that intent and MessagesTab.open builds the activity from it.
            chat.findViewById(R.id.btnRight).performClick();
            ConversationGroupDetailActivity settings =
                    (ConversationGroupDetailActivity) MessagesTab.open(shadowOf(chat).getNextStartedActivity());
            // Polls up to 100 times at 20 ms, about two seconds, stopping as soon as any member is
            // loaded; if none arrives, getView(0) below fails.
            for (int i = 0; i < 100 && settings.memberAdapter.getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The owner is the group's creator: a member who joined may quit it, not dismiss it.
            ViewGroup owner = (ViewGroup) settings.memberAdapter.getView(0, null, null);
            // Child 0 of a member row is its name text, and row 0 holds the creator.
            assertEquals("u-8", ((TextView) owner.getChildAt(0)).getText().toString());
            assertEquals("退出群聊", ((Button) settings.groupFooter.getChildAt(5)).getText().toString());

            // Footer child 2 opens the invite screen for a result, which is why the intent is read
            // with getNextStartedActivityForResult.
            settings.groupFooter.getChildAt(2).performClick();
            GroupInviteActivity invite = (GroupInviteActivity) MessagesTab.open(
                    shadowOf(settings).getNextStartedActivityForResult().intent);
            // inviteCode stays null until the server's reply is parsed, so this waits on it rather
            // than on the view.
            for (int i = 0; i < 100 && invite.inviteCode == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("K7Q2ZP", invite.codeView.getText().toString());
            // request returns the recorded call for that path; its query must name the group.
            assertTrue(server.request("learn.example/group/inviteCode").query.contains("groupId=g-7"));
            invite.sendButton.performClick();
            // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and
            // the shared text ends with the code.
            Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("K7Q2ZP"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theOwnerRemovesTwoMembersByTheirPuidsAndARefusedRemovalIsToldOf() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            // Zhou Min is known from the server's contacts; the app holds the other two.
            server.put("learn.example/contacts/person", "{\"data\":{\"uid\":\"u-21\",\"name\":\"Zhou Min\",\"puid\":\"2021\"}}");
            // Removals succeed with result 1 until this reply is replaced further down.
            server.put("learn.example/group/removeMembers", "{\"result\":1}");
            for (String[] held : new String[][]{{"u-22", "Qian Li", "2022"}, {"u-23", "Sun Hao", "2023"}}) {
                ContactPersonInfo person = new ContactPersonInfo();
                person.setUid(held[0]);
                person.setName(held[1]);
                person.setPuid(held[2]);
                AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save(person);
            }
            // The first listed member sends the group's message, and all three are added to the IM
            // group.
            ConversationGroupDetailActivity settings = openOwnGroupSettings("g-20", "u-21", "u-22", "u-23");
            // That member's name comes from the server's contacts, so the row is awaited rather
            // than read at once.
            awaitRow(settings, "Zhou Min", true);

            // Each entry is name, uid and puid; the removal request is matched by the puid in its
            // query.
            for (String[] member : new String[][]{{"Zhou Min", "u-21", "2021"}, {"Qian Li", "u-22", "2022"}}) {
                removeMember(settings, member[0]);
                StandInServer.Recorded removal = null;
                // request keeps returning the previous member's removal until the new one arrives,
                // so this waits for a query containing this puid, up to 100 rounds of 20 ms.
                for (int i = 0; i < 100 && (removal == null || !removal.query.contains(member[2])); i++) {
                    Thread.sleep(20);
                    removal = server.request("learn.example/group/removeMembers");
                }
                // The query is the failure message, so a wrong group id shows what was sent.
                assertTrue(removal.query, removal.query.contains("groupId=g-20"));
                // The app's server takes the member out of the IM group.
                EMClient.getInstance().groupManager().removeUserFromGroup("g-20", member[1]);
                // The row is awaited as gone only once the member has left the IM group.
                awaitRow(settings, member[0], false);
            }

            // Result 0 with a message makes the last removal fail.
            server.put("learn.example/group/removeMembers", "{\"result\":0,\"msg\":\"not allowed\"}");
            removeMember(settings, "Sun Hao");
            // Waits for the failure toast; the posted toast only appears once the looper runs.
            for (int i = 0; i < 100 && !"操作失败！".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
            // The refused request was still sent with the last member's puid.
            assertTrue(server.request("learn.example/group/removeMembers").query.contains("2023"));
            // After a refusal the member's row stays.
            awaitRow(settings, "Sun Hao", true);
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theOwnerMakesAMemberAnAdminAndAMemberAgain() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        ContactPersonInfo held = new ContactPersonInfo();
        held.setUid("u-31");
        held.setName("Wu Fang");
        // This contact has a name but no puid.
        AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save(held);
        ConversationGroupDetailActivity settings = openOwnGroupSettings("g-30", "u-31");
        awaitRow(settings, "Wu Fang", true);

        for (String[] step : new String[][]{{"设为管理员", "Wu Fang (管理员)"}, {"取消管理员", "Wu Fang"}}) {
            // Row 1 is the only member, with the owner at row 0; child 2 of the row is the admin
            // toggle, whose label flips between the two steps.
            Button action = (Button) ((ViewGroup) settings.memberAdapter.getView(1, null, null)).getChildAt(2);
            assertEquals(step[0], action.getText().toString());
            action.performClick();
            // The expected label decides the direction: the first step makes an admin, the second
            // undoes it.
            boolean toAdmin = step[1].endsWith("(管理员)");
            // Only making an admin asks for confirmation; removing the role applies at once.
            if (toAdmin) {
                // "Make Wu Fang an admin?" is confirmed.
                ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
                ((ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1)).getChildAt(1).performClick();
            }
            String shown = null;
            // Re-reads the row's name each round, up to 150 rounds of 20 ms, until it matches the
            // expected label.
            for (int i = 0; i < 150 && !step[1].equals(shown); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                shown = ((TextView) ((ViewGroup) settings.memberAdapter.getView(1, null, null)).getChildAt(0)).getText().toString();
            }
            assertEquals(step[1], shown);
            EMGroup group = EMClient.getInstance().groupManager().getGroup("g-30");
            // The uid is in the admin list or the member list, never both, and the count stays 2,
            // so an admin is still listed.
            assertEquals(toAdmin, group.getAdminList().contains("u-31"));
            assertEquals(!toAdmin, group.getMembers().contains("u-31"));
            assertEquals(2, settings.memberAdapter.getCount());
        }
    }

    /** Makes the user's group of these members on the IM server, a message from the first, and opens the group's settings from its chat. */
    private static ConversationGroupDetailActivity openOwnGroupSettings(String groupId, String... members) throws Exception {
        // The user owns the group, so the screen offers owner actions.
        String me = AccountManager.getInstance().getAccount().getUid();
        EMClient.getInstance().groupManager().createGroup(new EMGroup(groupId, "Study group", "{}", me));
        EMClient.getInstance().groupManager().joinGroup(groupId);
        // Members are added after the user has joined, so the user is in the group as well.
        EMClient.getInstance().groupManager().addUsersToGroup(groupId, members);
        EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        hello.addBody(new EMTextMessageBody("Hi all"));
        hello.setChatType(EMMessage.ChatType.GroupChat);
        // The message comes from the first member, which the callers rely on when they await that
        // member's row.
        hello.setFrom(members[0]);
        hello.setTo(groupId);
        EMClient.getInstance().chatManager().receiveMessage(hello);
        ChattingActivity chat = MessagesTab.openConversation(groupId);
        chat.findViewById(R.id.btnRight).performClick();
        // Assumes the chat's right button has just started the settings screen.
        return (ConversationGroupDetailActivity) MessagesTab.open(shadowOf(chat).getNextStartedActivity());
    }

    /** Taps the member's 移除 and confirms the dialog's Delete. */
    private static void removeMember(ConversationGroupDetailActivity settings, String name) {
        // Every row whose name matches gets its remove button clicked; the dialog is then read
        // once.
        for (int i = 0; i < settings.memberAdapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) settings.memberAdapter.getView(i, null, null);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
                // The last child of a row is its remove button.
                row.getChildAt(row.getChildCount() - 1).performClick();
            }
        }
        // The dialog's content view holds one layout whose last child is the button bar; button 1
        // of the bar confirms.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Button delete = (Button) ((ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1)).getChildAt(1);
        // Checks that the confirming button is the delete label before clicking, so a changed
        // layout fails here instead of clicking something else.
        assertEquals(settings.getString(R.string.comment_delete), delete.getText().toString());
        delete.performClick();
    }

    /** Waits until the member list shows (or no longer shows) the name. */
    private static void awaitRow(ConversationGroupDetailActivity settings, String name, boolean shown) throws Exception {
        // found starts opposite to the wanted state, so the loop runs at least once.
        boolean found = !shown;
        // Up to 150 rounds of 20 ms, about three seconds, idling the looper each round.
        for (int i = 0; i < 150 && found != shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Reset each round so a row that has just gone no longer counts.
            found = false;
            for (int row = 0; row < settings.memberAdapter.getCount(); row++) {
                // Rows without a name are skipped, and |= keeps any match across rows.
                found |= settings.memberAdapter.getItem(row).getName() != null
                        && settings.memberAdapter.getItem(row).getName().equals(name);
            }
        }
        // The name is the assertion message, so a timeout tells which row was awaited.
        assertEquals(name, shown, found);
    }
}
