/*
 * Drives ChattingActivity under Robolectric through its chat list, the emoji panel, attachment
 * cards and the attach panel's items. Each test logs in through AccountManager first. It then
 * seeds the conversation with messages handed to the IM client's chat manager, which receive
 * addresses to the logged-in account's uid. Posted work is brought in by idling the main looper,
 * or by polling it with short sleeps when a reply comes from the StandInServer set as
 * ApiUrls.SERVER_PROPERTY. Tests that set that property clear it and stop the server in finally,
 * so the next test starts without it.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewWeb;
import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import app.study.mobile.note.select.NoteSelectActivity;
import server.StandInServer;

/**
 * In a one-to-one chat, the text typed and sent shows in the list, and so does a message that
 * arrives from the other person; an attachment shows its card. The smiley button's panel puts emoji
 * into the input, and the "more" panel's other items each do their job; the resources picked in "My
 * resources" go out as attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    @Test
    public void aSentAndAReceivedMessageShowInTheList() {
        // Comes first because the reply below is addressed to the account's uid, which is read
        // after this login.
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-2").putExtra("showUsername", "Wang Fang");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the idle below runs the tasks they posted.
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        ChattingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_message)).setText("See you at the library");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        // The reply is built as a received text from u-2 to this account, so it lands in the same
        // one-to-one conversation as the text just sent.
        EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        reply.addBody(new EMTextMessageBody("On my way"));
        reply.setFrom("u-2");
        reply.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(reply);
        // Runs the main-looper tasks that the send and the receive posted, so the list holds both
        // rows before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.lv_chat_his);
        // The adapter's count includes any header and footer views, so they are subtracted to
        // count only message rows: one sent plus one received gives 2.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        String first = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        String second = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
        // endsWith rather than equals, because a row's text carries a prefix before the message,
        // as "u-4: [附件]" in the attachment test shows; the text also serves as the failure
        // message.
        assertTrue(first, first.endsWith("See you at the library"));
        assertTrue(second, second.endsWith("On my way"));
    }

    @Test
    public void theSmileyButtonsPanelPutsEmojiIntoTheInputAndItsDeleteKeyTakesTheLastOut() {
        AccountManager.getInstance().openLoginUrl(null);
        // Gives the account a conversation with u-3, which MessagesTab.openConversation then
        // opens; the attachment itself plays no part in this test.
        receive("u-3", "{\"attachmentType\":25,\"att_web\":{\"title\":\"Timetable\"}}");
        ChattingActivity activity = MessagesTab.openConversation("u-3");
        EditText input = (EditText) activity.findViewById(R.id.et_message);
        input.setText("Thanks");
        // Puts the cursor after "Thanks", and the expected strings below have the emoji following
        // that text.
        input.setSelection(input.length());

        activity.findViewById(R.id.btn_smilies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // inputMenu.attachPanel now holds the smiley grid the button opened, and its children are
        // the keys.
        ViewGroup smileys = (ViewGroup) activity.inputMenu.attachPanel.getView();
        // Child 0 and child 4 each add one emoji, written below as two UTF-16 chars apiece, so the
        // input grows from 6 chars to 10.
        smileys.getChildAt(0).performClick();
        smileys.getChildAt(4).performClick();
        assertEquals("Thanks\uD83D\uDE00\uD83D\uDC4D", input.getText().toString());
        // The last child is the delete key: it removes the whole last emoji, both of its chars,
        // leaving 8 chars and the first emoji.
        smileys.getChildAt(smileys.getChildCount() - 1).performClick();
        assertEquals("Thanks\uD83D\uDE00", input.getText().toString());
    }

    @Test
    public void receivedAttachmentsShowTheirCardsAndATapOpensThePage() {
        AccountManager.getInstance().openLoginUrl(null);
        // Two attachments from u-4 make two rows in the order received: position 0 is the web card
        // and position 1 is the map-location card.
        receive("u-4", "{\"attachmentType\":25,\"att_web\":{\"title\":\"Timetable\",\"url\":\"https://m.portal.example/t\"}}");
        receive("u-4", "{\"attachmentType\":33,\"att_map_location\":{\"address\":\"Library, 2nd floor\"}}");
        ChattingActivity activity = MessagesTab.openConversation("u-4");

        ListView list = (ListView) activity.findViewById(R.id.lv_chat_his);
        ViewGroup web = (ViewGroup) list.getAdapter().getView(0, null, list);
        ViewGroup place = (ViewGroup) list.getAdapter().getView(1, null, list);
        // Child 0 of a row is its text line, the sender followed by the body that receive gives
        // every attachment message; child 1 is the card.
        assertEquals("u-4: [附件]", ((TextView) web.getChildAt(0)).getText().toString());
        assertEquals("Timetable", ((TextView) web.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(place.getChildAt(1) instanceof AttachmentViewMapLocation);
        assertEquals("Library, 2nd floor", ((TextView) place.getChildAt(1).findViewById(R.id.tvContent)).getText().toString());

        // Tapping the web card starts a page, read back through the shadow, whose WebViewerParams
        // extra carries the url from the attachment JSON.
        assertTrue(web.getChildAt(1) instanceof AttachmentViewWeb);
        web.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.portal.example/t", ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void theMorePanelsOtherItemsEachDoTheirJob() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // Points the app's requests at this server; the request check at the end shows that the
        // follow-status query arrived here.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // Both flags true is the mutual follow that the voice call below waits for.
            server.put("learn.example/social/followStatus", "{\"data\":{\"isFollower\":true,\"isFollowed\":true}}");
            // Storage and microphone are granted up front so the voice items act without a
            // permission prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            AccountManager.getInstance().openLoginUrl(null);
            receive("u-6", "{\"attachmentType\":25,\"att_web\":{\"title\":\"Timetable\"}}");
            ChattingActivity activity = MessagesTab.openConversation("u-6");
            ShadowActivity shadow = shadowOf(activity);

            // Each tap starts a picker for a result and assertPicker pops that start, so each
            // check must follow its tap in this same order.
            MessagesTab.tapPanelItem(activity, R.string.attach_my);
            assertPicker(shadow, ResourceActivity.class, 65319);
            MessagesTab.tapPanelItem(activity, R.string.attach_chat_group);
            assertPicker(shadow, MyChatGroupsActivity.class, 65350);
            MessagesTab.tapPanelItem(activity, R.string.attach_note_discuss);
            assertPicker(shadow, NoteSelectActivity.class, 65361);
            MessagesTab.tapPanelItem(activity, R.string.attach_microcourse);
            // The microcourse item opens the same note picker as the note-discuss item, and only
            // the request code tells them apart.
            assertPicker(shadow, NoteSelectActivity.class, ChattingActivity.REQUEST_CODE_SELECT_ITEMS);

            // Voice input, with the microphone allowed, clears the text typed.
            ((EditText) activity.findViewById(R.id.et_message)).setText("draft");
            MessagesTab.tapPanelItem(activity, R.string.attach_voice_input);
            assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());

            // A voice call rings the other person once each follows the other.
            MessagesTab.tapPanelItem(activity, R.string.attach_voice_call);
            // The call is placed after an asynchronous follow-status request, so the loop sleeps
            // 20 ms and idles the looper up to 100 times, about two seconds, until the calling
            // toast appears.
            for (int i = 0; i < 100 && !"正在呼叫 u-6".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("正在呼叫 u-6", ShadowToast.getTextOfLatestToast());
            // The query named the chat partner, u-6, as the uid asked about.
            assertTrue(server.request("learn.example/social/followStatus").query.contains("uid=u-6"));
        } finally {
            // Runs even when an assertion fails, so later tests neither see the property nor reach
            // a stopped server.
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void twoOfMyResourcesPickedGoOutInAOneToOneAndInAGroupChat() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // Three search results; Optics and Lenses are the two this test picks and sends into
            // each chat below.
            server.put("mooc1-api.example/resource/search", "{\"data\":["
                    + "{\"cataid\":\"100000015\",\"key\":\"r1\",\"content\":{\"title\":\"Optics\"}},"
                    + "{\"cataid\":\"100000001\",\"key\":\"a1\",\"content\":{\"appname\":\"Maps\"}},"
                    + "{\"cataid\":\"100000015\",\"key\":\"r3\",\"content\":{\"title\":\"Lenses\"}}]}");
            AccountManager.getInstance().openLoginUrl(null);
            receive("u-9", "{\"attachmentType\":25,\"att_web\":{\"title\":\"Timetable\"}}");
            // The account joins group g-12 and it gets one "Welcome" message, so the group chat,
            // like the chat with u-9, starts with one message.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-12", "Optics lab", "{}", "u-9"));
            EMClient.getInstance().groupManager().joinGroup("g-12");
            EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            hello.addBody(new EMTextMessageBody("Welcome"));
            hello.setChatType(EMMessage.ChatType.GroupChat);
            hello.setFrom("u-9");
            hello.setTo("g-12");
            EMClient.getInstance().chatManager().receiveMessage(hello);

            // The same pick-and-send runs once in the one-to-one chat and once in the group chat.
            for (String chat : new String[]{"u-9", "g-12"}) {
                ChattingActivity activity = MessagesTab.openConversation(chat);
                MessagesTab.tapPanelItem(activity, R.string.attach_my);
                ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
                // Opens the resource picker from the intent the panel item started for a result.
                ResourceActivity mine = (ResourceActivity) MessagesTab.open(request.intent);
                // Gives the picker a calling activity, as a screen started for a result would
                // have.
                shadowOf(mine).setCallingActivity(activity.getComponentName());
                ListView list = (ListView) ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(0);
                // Waits, about two seconds at most, until the adapter exists and counts 4 rows;
                // with three results, the list carries one row more than the results.
                for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 4); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Positions 1 and 3 are the two picked; the assertions below find Optics and
                // Lenses sent, with Maps at position 2 left out.
                list.performItemClick(null, 1, 1);
                list.performItemClick(null, 3, 3);
                ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(1).performClick();
                // Child 1 of the content view confirms the choice and finishes the picker.
                assertTrue(mine.isFinishing());
                // The finished picker's result code and intent are handed to the chat by hand, as
                // the activity that started it for a result.
                shadowOf(activity).receiveResult(request.intent, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());

                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chat);
                // The conversation ends with three messages: the earlier one at index 0, and the
                // two attachments, sent off the main thread, at 1 and 2.
                for (int i = 0; i < 100 && conversation.getAllMsgCount() < 3; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                List<EMMessage> messages = conversation.getAllMessages();
                assertEquals(3, messages.size());
                assertTrue(messages.get(1).getStringAttribute("attachment", "").contains("Optics"));
                assertTrue(messages.get(2).getStringAttribute("attachment", "").contains("Lenses"));
            }
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    /**
     * Pops the oldest activity started for a result and checks its screen class and request code;
     * each call consumes one start.
     */
    private static void assertPicker(ShadowActivity shadow, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /**
     * Adds a received text message, with body "[附件]" and the given JSON as its "attachment"
     * attribute, from the given uid to the logged-in account, so login must come first.
     */
    private static void receive(String from, String attachment) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("[附件]"));
        message.setAttribute("attachment", attachment);
        message.setFrom(from);
        message.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(message);
    }
}
