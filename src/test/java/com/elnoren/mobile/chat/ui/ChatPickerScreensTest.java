/*
 * Tests the screens the chat opens to pick a target and how their results come back. These include
 * the location picker from a chat and from the topic editor, a group's live list, the forward
 * target list, a one-to-one chat's person detail, and page cards forwarded from the web screen.
 * Messages are put in place with the static helpers receive and receiveInGroup, and location is
 * put in place with locateAt. Screens are opened and forwarded through MessagesTab. Many tests
 * start a screen, take its started intent from the shadow, build the next activity from it, and
 * hand that activity's result back with receiveResult. The tests that need the server set and
 * clear the property in try/finally, because there is no shared setup or teardown.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.common.util.ClickUtils;
import app.core.contacts.sync.attention.AttentionManager;
import app.jsbridge.handler.OpenCreateTopicExecutor;
import app.main.module.chat.OperationItem;
import app.net.ApiUrls;
import core.app.mobile.chat.input.MessageShareActivity;
import server.StandInServer;
import shared.main.mobile.chat.view.ChatLiveListActivity;

/**
 * The screens that the chat opens to pick what it sends or where it goes: the place (in the chat and in the topic
 * editor), one of a group's lives, the chat a message or a page is forwarded to, and a one-to-one chat's person.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPickerScreensTest {

    @Test
    public void thePlaceTappedGoesOutAsAPlaceCard() throws Exception {
        // The login must come first. receive addresses messages to the current account's uid, and
        // getAccount is read there.
        AccountManager.getInstance().openLoginUrl(null);
        receive("u-61", "Where are you?");
        locateAt(31.5, 120.25);
        ChattingActivity chat = MessagesTab.openConversation("u-61");

        MessagesTab.tapPanelItem(chat, R.string.attach_location);
        shadowOf(Looper.getMainLooper()).idle();
        // The panel item starts the picker for a result, so the chat gets its answer in
        // onActivityResult under REQUEST_LOCATION.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChattingActivity.REQUEST_LOCATION, picker.requestCode);
        MyLocationMapActivity map = (MyLocationMapActivity) MessagesTab.open(picker.intent);
        waitForPlaces(map);
        assertEquals(1, map.listView.getCount());
        map.listView.performItemClick(null, 0, 0);
        // Hands the map's result code and intent back to the chat, closing the round trip that a
        // real picker would make.
        shadowOf(chat).receiveResult(picker.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String sent = "";
        // Sending is asynchronous. The loop polls the conversation's last message for its
        // attachment attribute, at most 100 × 20 ms = 2 s, until it holds the coordinates from
        // locateAt, 31.5 and 120.25 joined by a comma.
        for (int i = 0; i < 100 && !sent.contains("31.5,120.25"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = EMClient.getInstance().chatManager().getConversation("u-61").getLastMessage().getStringAttribute("attachment", "");
        }

        assertEquals(33, Attachment.getAttachmentFromJson(sent).getAttachmentType());
        // In a message row, child 1 is the attachment view, the one that draws the card.
        View card = ((ViewGroup) chat.chatAdapter.getView(chat.chatAdapter.getCount() - 1, null, null)).getChildAt(1);
        assertTrue(card instanceof AttachmentViewMapLocation);
        assertEquals("31.5,120.25", ((TextView) card.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void thePlaceItemOpensOnePicker() {
        AccountManager.getInstance().openLoginUrl(null);
        receive("u-65", "Where are you?");
        locateAt(31.5, 120.25);
        ChattingActivity chat = MessagesTab.openConversation("u-65");

        MessagesTab.tapPanelItem(chat, R.string.attach_location);
        shadowOf(Looper.getMainLooper()).idle();
        int pickers = 0;
        // Drains every intent started for a result and counts those with REQUEST_LOCATION. Exactly
        // 1 means a single tap opened a single picker.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            pickers += started.requestCode == ChattingActivity.REQUEST_LOCATION ? 1 : 0;
        }
        assertEquals(1, pickers);
    }

    /** The place's address is looked up off the main thread; waits until the list shows it. */
    private static void waitForPlaces(MyLocationMapActivity map) throws InterruptedException {
        // Waits at most 100 × 20 ms = 2 s and returns quietly on timeout. The caller's assertions
        // then fail on an empty list.
        for (int i = 0; i < 100 && map.listView.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPlaceThatCantBeFoundSaysSo() {
        // No provider knows where the device is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyLocationMapActivity map = Robolectric.buildActivity(MyLocationMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(map.getString(R.string.public_permission_get_location_failed), map.stateView.getText().toString());
        // With no fix, the list stays empty and only the failure text is shown.
        assertEquals(0, map.listView.getCount());
    }

    @Test
    public void theTopicEditorAttachesThePlaceTapped() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{}}}");
            AccountManager.getInstance().toLogin();
            locateAt(39.9, 116.4);
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            // The executor's JSON uses groupId and groupBBSId. The group/info reply staged above
            // gives the same ids.
            new OpenCreateTopicExecutor(page, null).handle("{\"groupId\":\"g1\",\"groupBBSId\":\"b1\"}");
            Intent started = null;
            // Polls for the started intent, up to 2 s, instead of reading it once. This lets any
            // asynchronous step between handle and the start finish.
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(page).getNextStartedActivity();
            }
            CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, started).setup().get();
            shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.etContent));
            editor.findViewById(R.id.btnOperaPanel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridView items = (GridView) editor.operationFragment.getView();
            // Finds the panel entry by its name resource rather than by position, and clicks it at
            // its own index.
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (((OperationItem) items.getAdapter().getItem(i)).getNameRes() == R.string.attach_location) {
                    items.performItemClick(null, i, i);
                }
            }

            ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(CreateTopicActivity.REQUEST_LOCATION, picker.requestCode);
            MyLocationMapActivity map = (MyLocationMapActivity) MessagesTab.open(picker.intent);
            waitForPlaces(map);
            map.listView.performItemClick(null, 0, 0);
            shadowOf(editor).receiveResult(picker.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, editor.attachments.size());
            // The picked place reaches the topic as an attachment whose map address is the
            // coordinates 39.9 and 116.4 joined by a comma.
            assertEquals("39.9,116.4", editor.attachments.get(0).getAtt_map_location().getAddress());
        } finally {
            // Runs even when an assertion fails, so the login, the property and the server never
            // leak into later tests.
            AccountManager.getInstance().logout();
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void ofTheGroupsLivesTheOneTappedIsJoined() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("live.example/chat/liveList", "{\"liveList\":["
                    + "{\"puid\":\"501\",\"streamName\":\"s-1\",\"liveTitle\":\"Lab demo\",\"userName\":\"Wang Fang\"},"
                    + "{\"puid\":\"502\",\"streamName\":\"s-2\",\"liveTitle\":\"Q&A\",\"userName\":\"Li Lei\"}]}");
            AccountManager.getInstance().openLoginUrl(null);
            // The group has to exist and be joined before its message arrives, so that the
            // conversation opens as a group chat.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-62", "Optics", "{}", "u-8"));
            EMClient.getInstance().groupManager().joinGroup("g-62");
            receiveInGroup("g-62", "u-8", "We are live");
            ChattingActivity chat = MessagesTab.openConversation("g-62");
            View tip = chat.findViewById(R.id.vgLiveTip);
            // The live tip appears asynchronously. It is polled for up to 2 s before it is tapped.
            for (int i = 0; i < 100 && tip.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            tip.performClick();
            ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(65337, opened.requestCode);
            ChatLiveListActivity lives = (ChatLiveListActivity) MessagesTab.open(opened.intent);
            // The live list reuses the chat's title as its own.
            assertEquals(ChattingActivity.getTitleText(chat), lives.titleView.getText().toString());
            assertEquals(2, lives.listView.getCount());
            // Each row reads liveTitle, then " - ", then userName.
            assertEquals("Lab demo - Wang Fang", lives.listView.getItemAtPosition(0));
            // Taps the second live, s-2. Its stream name must show up in the player's liveParams.
            lives.listView.performItemClick(null, 1, 1);
            shadowOf(chat).receiveResult(opened.intent, shadowOf(lives).getResultCode(), shadowOf(lives).getResultIntent());
            // idleFor advances the clock 200 ms, so delayed main-thread work after the result also
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

            Intent player = shadowOf(chat).getNextStartedActivity();
            assertTrue(player.getStringExtra("liveParams"), player.getStringExtra("liveParams").contains("\"streamName\":\"s-2\""));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aFileMessageIsForwardedToTheChatTappedAndNotToAMutedGroup() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        receive("u-64", "Send me the syllabus");
        // The group's extension JSON sets allMute to 1. The forward to this group is expected to
        // be refused.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-64", "Quiet room", "{\"allMute\":1}", "u-8"));
        EMClient.getInstance().groupManager().joinGroup("g-64");
        receiveInGroup("g-64", "u-8", "No talking");
        EMMessage file = EMMessage.createReceiveMessage(EMMessage.Type.FILE);
        file.addBody(new EMNormalFileMessageBody(new File("syllabus.pdf")));
        file.setFrom("u-63");
        file.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(file);
        ChattingActivity chat = MessagesTab.openConversation("u-63");

        // The batch edit's forward opens the screen too.
        ChattingActivity.startMultiSelect(chat, file, null);
        chat.findViewById(R.id.btnForward).performClick();
        assertEquals(MessageShareActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        chat.shareText(file);
        MessageShareActivity share = (MessageShareActivity) MessagesTab.open(
                MessagesTab.delivered(shadowOf(chat).getNextStartedActivity()));
        // indexOf finds the row by its id text, so the tap does not depend on how the list is
        // ordered.
        share.listView.performItemClick(null, indexOf(share.listView, "u-64"), 0);
        assertTrue(share.isFinishing());
        assertEquals(share.getString(R.string.forward_successful), ShadowToast.getTextOfLatestToast());
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation("u-64").getLastMessage();
        assertEquals(EMMessage.Type.FILE, forwarded.getType());
        // The forward copies the file message and keeps its local path, which ends in
        // syllabus.pdf.
        assertTrue(((EMNormalFileMessageBody) forwarded.getBody()).getLocalUrl().endsWith("syllabus.pdf"));

        chat.shareText(file);
        share = (MessageShareActivity) MessagesTab.open(MessagesTab.delivered(shadowOf(chat).getNextStartedActivity()));
        share.listView.performItemClick(null, indexOf(share.listView, "g-64"), 0);
        assertEquals("该群聊已禁言", ShadowToast.getTextOfLatestToast());
        // The group's last message is still the received text. That shows nothing was forwarded
        // into it.
        assertEquals("No talking", ((EMTextMessageBody) EMClient.getInstance().chatManager()
                .getConversation("g-64").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aOneToOneChatsDetailShowsThePersonWhoseTapOpensTheirPage() {
        AccountManager.getInstance().openLoginUrl(null);
        // Only u-65 is saved with a name. u-66 has no saved name, so its detail screen falls back
        // to the uid.
        AttentionManager.getInstance(RuntimeEnvironment.getApplication())
                .save("Han Mei", "u-65", null);
        receive("u-65", "Hello");
        receive("u-66", "Hi there");

        ConversationPersonDetailActivity known = openDetail("u-65");
        ConversationPersonDetailActivity unknown = openDetail("u-66");

        assertEquals("Han Mei", known.nameView.getText().toString());
        assertEquals("u-66", unknown.nameView.getText().toString());
        ((View) known.nameView.getParent()).performClick();
        Intent page = shadowOf(known).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u-65", page.getStringExtra("uid"));
    }

    @Test
    public void pagesAndAPublicCourseSharedFromTheWebScreenArriveAsPageCardsThatOpen() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            receive("u-67", "Send me the links");
            WebViewerParams params = new WebViewerParams();
            params.setUrl("https://portal.example/optics");
            params.setTitle("Optics");
            WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                    new Intent().putExtra("webViewerParams", params)).setup().get();
            WebView page = viewer.findViewById(R.id.webView);
            // A history entry is pushed before onPageFinished, so the fragment sees the portal URL
            // as the current page.
            shadowOf(page).pushEntryToHistory("https://portal.example/optics");
            viewer.fragment.webViewListener.onPageFinished(page, "https://portal.example/optics");
            // The stand-in WebView takes the injected scripts' javascript: loads for the page's address.
            shadowOf(page).pushEntryToHistory("https://portal.example/optics");
            // Advances the clock 500 ms so that posted and delayed script work runs. The script
            // callback is then answered with "null".
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            // The cataid and content fields become a page card titled Lenses.
            viewer.fragment.new JsInterfaceBridge().postNotification("CLIENT_TRANSFER_INFO", "{\"cataid\":\"100000015\","
                    + "\"content\":{\"resTitle\":\"Lenses\",\"resUrl\":\"https://portal.example/lenses\"}}");
            shadowOf(Looper.getMainLooper()).idle();
            // The first share is started for a result. The other two are plain starts, so each
            // takes its intent from the matching shadow call.
            MessagesTab.forwardTo(shadowOf(viewer).getNextStartedActivityForResult().intent, "u-67");
            ((WebToolbar) viewer.findViewById(R.id.title)).getRightWebAction2().performClick();
            MessagesTab.forwardTo(shadowOf(viewer).getNextStartedActivity(), "u-67");
            viewer.fragment.new JsInterfaceBridge().postNotification("FORWORD_COURSE_INFO",
                    "{\"courseId\":\"c1\",\"title\":\"Physics 101\",\"url\":\"https://portal.example/physics\"}");
            shadowOf(Looper.getMainLooper()).idle();
            MessagesTab.forwardTo(shadowOf(viewer).getNextStartedActivity(), "u-67");

            ChattingActivity chat = MessagesTab.openConversation("u-67");
            String[] titles = {"Lenses", "Optics", "Physics 101"};
            String[] urls = {"lenses", "optics", "physics"};
            for (int i = 0; i < 3; i++) {
                // Position 0 is the text received first, so the three cards sit at 1 to 3 in the
                // order they were forwarded.
                View card = ((ViewGroup) chat.chatAdapter.getView(i + 1, null, null)).getChildAt(1);
                assertEquals(titles[i], ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
                // Moves the clock a second forward before each tap. Each click then comes more
                // than half a second after the one before.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                card.performClick();
                WebViewerParams opened = shadowOf(chat).getNextStartedActivity().getParcelableExtra("webViewerParams");
                assertEquals("https://portal.example/" + urls[i], opened.getUrl());
            }
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    private static ConversationPersonDetailActivity openDetail(String uid) {
        ChattingActivity chat = MessagesTab.openConversation(uid);
        // A tap within half a second of the last one is dropped, as a user's double tap.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        chat.findViewById(R.id.btnRight).performClick();
        return (ConversationPersonDetailActivity) MessagesTab.open(shadowOf(chat).getNextStartedActivity());
    }

    /**
     * A linear search by row text. If no row matches, it throws an AssertionError naming the
     * missing row instead of returning -1.
     */
    private static int indexOf(ListView list, String row) {
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The device's last known place, with location allowed and on. */
    private static void locateAt(double latitude, double longitude) {
        // Grants both permissions and enables both providers, but only GPS is given a last known
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
    }

    private static void receive(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        // The message is addressed to the logged-in account, so a login must already be in place.
        // The conversation is keyed by the sender, from.
        message.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    private static void receiveInGroup(String groupId, String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        // Marking the message as GroupChat and sending it to the group id files it under the
        // group's conversation instead of the sender's.
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(from);
        message.setTo(groupId);
        EMClient.getInstance().chatManager().receiveMessage(message);
    }
}
