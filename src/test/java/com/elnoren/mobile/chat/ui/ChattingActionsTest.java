/*
 * Exercises single chat actions under Robolectric, acting on ChattingActivity as a user would.
 * Tests seed messages through the chat manager, tap panel items and menu entries found by their
 * visible text, and feed picker results back with receiveResult. They then check the
 * conversation's stored messages. The helpers share one pattern: sign in, build the activity, idle
 * the main looper so posted work runs, then read rows through chatAdapter.getView, whose text is
 * the sender followed by the message. Tests that need the network start a StandInServer in
 * try/finally and clear ApiUrls.SERVER_PROPERTY before stopping it.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chat.input.ChatFooterFragment;
import app.note.ForwardManager;
import app.net.ApiUrls;
import app.core.contacts.sync.attention.AttentionManager;
import core.app.mobile.chat.input.MessageShareActivity;
import server.StandInServer;

/**
 * The chat's single actions as the user reaches them: the history shown on opening, the pickers and
 * hold-to-talk that send an image, a file and a voice message, and a message's long-press menu
 * (reply, forward, recall, delete, multi select with its batch forward) and the @mention of a reply's author in a group.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingActionsTest {

    @Test
    public void theHistoryShowsWhenTheChatOpens() {
        receive("u-31", "Did you get the notes?");
        // One received and one sent message make the two rows. Rows are matched by their ending
        // because each starts with its sender.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Yes, thanks", "u-31"));

        ChattingActivity activity = open("u-31");

        assertEquals(2, activity.chatAdapter.getCount());
        assertTrue(rowText(activity, 0).endsWith("Did you get the notes?"));
        assertTrue(rowText(activity, 1).endsWith("Yes, thanks"));
    }

    @Test
    public void anImageAFileAndAVoiceMessageGoOutFromThePickersAndHoldToTalk() throws Exception {
        ChattingActivity activity = open("u-32");
        ShadowActivity shadow = shadowOf(activity);

        // The album hands back a picture.
        MessagesTab.tapPanelItem(activity, R.string.attach_picture);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        AlbumItem picture = new AlbumItem();
        // The album's result is a list under "selectedBmp" with one picture item. Its path is a
        // three-byte file written to the cache, and its type is the picture ordinal.
        picture.setMediaPath(write(new File(activity.getCacheDir(), "board.jpg")).getPath());
        picture.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
        shadow.receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(picture))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EMMessage.Type.IMAGE, last("u-32").getType());

        // Local file: the file manager hands back the file it put in the cloud disk.
        MessagesTab.tapPanelItem(activity, R.string.attach_local_file);
        // Local file first opens a popup of sources, and the entry is tapped by its label text.
        PopupWindow sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(sources.getContentView(), activity.getString(R.string.pupop_window_local_file));
        ShadowActivity.IntentForResult manager = shadow.getNextStartedActivityForResult();
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setName("syllabus.pdf");
        file.setObjectId("obj-9");
        file.setIsfile(true);
        // The file manager's result lists one cloud disk file under "data". Only its name is
        // checked in the sent attachment.
        shadow.receiveResult(manager.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("data", new ArrayList<>(Collections.singletonList(file))));
        // The file send is not done after one idle. Polls up to 100 × 20 ms = 2 s until the newest
        // message is no longer the image.
        for (int i = 0; i < 100 && last("u-32").getType() == EMMessage.Type.IMAGE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(last("u-32").getStringAttribute("attachment", "").contains("syllabus.pdf"));

        // Hold to talk for three seconds and let go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // btn_voice is pressed first to reach the record button that takes the press.
        activity.findViewById(R.id.btn_voice).performClick();
        activity.findViewById(R.id.btn_voice_record).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder's file gets three bytes after the press, since no audio is captured under
        // the test runner.
        write(ChattingActivity.getMediaManager(activity).getRecordFile(activity));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The release goes to the activity rather than the button. Three seconds of looper time
        // between press and release give a length of 3.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        EMMessage voice = last("u-32");
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        assertEquals(3, ((EMVoiceMessageBody) voice.getBody()).getLength());
    }

    @Test
    public void aVoiceMessageHeldPastAMinuteCountsDownFrom51SecondsAndGoesAt60AndOneEndedByHandLeavesTheNextUncut() throws Exception {
        ChattingActivity activity = open("u-36");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_voice).performClick();
        // Child 1 of the recording window is the text that counts the seconds left.
        TextView left = (TextView) ((ViewGroup) activity.findViewById(R.id.window_voice_rcd)).getChildAt(1);
        // First recording: 5 s of looper time and then a release give length 5.
        holdToTalk(activity);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((EMVoiceMessageBody) last("u-36").getBody()).getLength());

        // The next one is held on: the seconds left show from 51 s, and the first one's stop cuts it not.
        holdToTalk(activity);
        shadowOf(Looper.getMainLooper()).idleFor(51, TimeUnit.SECONDS);
        // After 51 s the window shows 60 − 51 = 9 seconds left. After 8 more it shows 60 − 59 = 1,
        // and the newest message is still the 5 s one, since nothing has been sent yet.
        assertEquals("9\"", left.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertEquals("1\"", left.getText().toString());
        assertEquals(5, ((EMVoiceMessageBody) last("u-36").getBody()).getLength());
        // 1.2 s more passes the 60 s mark, so the recording goes out by itself at length 60 and
        // the window hides. A length below 60 would mean the first recording's stop had cut it.
        shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        assertEquals(60, ((EMVoiceMessageBody) last("u-36").getBody()).getLength());
        assertEquals(View.GONE, activity.findViewById(R.id.window_voice_rcd).getVisibility());
    }

    @Test
    public void aGroupChatShowsItsSendersNamesAnUnknownOneOnceLoadedAndATapOpensTheSendersProfile() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The person lookup reply names only u-63. u-61 and u-62 get their names from saved
            // contacts instead.
            server.put("learn.example/contacts/person", "{\"data\":{\"uid\":\"u-63\",\"name\":\"Qian Yu\"}}");
            AccountManager.getInstance().openLoginUrl(null);
            AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Zhou Min", "u-61", null);
            AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Sun Li", "u-62", null);
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-61", "Robotics", "{}", "u-61"));
            EMClient.getInstance().groupManager().joinGroup("g-61");
            for (String uid : new String[]{"u-61", "u-62", "u-63"}) {
                EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                message.addBody(new EMTextMessageBody("Bring the sensors"));
                message.setChatType(EMMessage.ChatType.GroupChat);
                message.setFrom(uid);
                message.setTo("g-61");
                EMClient.getInstance().chatManager().receiveMessage(message);
            }
            ChattingActivity activity = MessagesTab.openConversation("g-61");

            // Saved contacts name the first two rows at once, with no wait.
            assertEquals("Zhou Min: Bring the sensors", rowText(activity, 0));
            assertEquals("Sun Li: Bring the sensors", rowText(activity, 1));
            // The unknown sender's row changes once the lookup answers. Polls up to 2 s for the
            // fetched name.
            for (int i = 0; i < 100 && !rowText(activity, 2).startsWith("Qian Yu"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Qian Yu: Bring the sensors", rowText(activity, 2));
            // The lookup asks for the sender through a uid query parameter.
            assertTrue(server.request("learn.example/contacts/person").query.contains("uid=u-63"));

            // The row is built with the history list as its parent and clicked directly. Row 1 is
            // the second sender, so the profile opened is theirs.
            activity.chatAdapter.getView(1, null, activity.findViewById(R.id.lv_chat_his)).performClick();
            Intent profile = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("u-62", profile.getStringExtra("uid"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aReplyQuotesTheMessageAndForwardOpensTheForwardScreen() {
        AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Sun Li", "u-33", null);
        receive("u-33", "Which room?");
        ChattingActivity activity = open("u-33");

        // Row 0 is the received question, both here and after the reply is sent below it.
        longPress(activity, 0);
        click(menu(activity), activity.getString(R.string.pcenter_letter_reply));
        // 200 ms of looper time lets the reply preview appear in the footer fragment.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        ChatFooterFragment footer = (ChatFooterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_footer);
        assertEquals(View.VISIBLE, footer.replyPreview.getVisibility());
        assertTrue(footer.replyPreview.getText().toString().endsWith("Which room?"));
        ((EditText) activity.findViewById(R.id.et_message)).setText("Room 204");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EMMessage sent = last("u-33");
        assertEquals("Room 204", ((EMTextMessageBody) sent.getBody()).getMessage());
        // The quoted text travels in the sent message's replyInfo attribute, not in its body.
        assertTrue(sent.getStringAttribute("replyInfo", "").contains("Which room?"));

        longPress(activity, 0);
        click(menu(activity), activity.getString(R.string.grouplist_forward));
        ShadowActivity.IntentForResult forward = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), forward.intent.getComponent().getClassName());
        // forwardMode is read with 0 as the default, so a missing extra fails the check.
        assertEquals(4, forward.intent.getIntExtra("forwardMode", 0));
    }

    @Test
    public void aReplyInAGroupMentionsItsAuthor() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Zhou Min", "u-41", null);
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-41", "Seminar", "{}", "u-41"));
        EMClient.getInstance().groupManager().joinGroup("g-41");
        EMMessage question = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        question.addBody(new EMTextMessageBody("Who has the slides?"));
        question.setChatType(EMMessage.ChatType.GroupChat);
        question.setFrom("u-41");
        question.setTo("g-41");
        EMClient.getInstance().chatManager().receiveMessage(question);
        // A group chat opens with the imGroupName extra, unlike open(), which passes a user name.
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("imGroupName", "g-41"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        longPress(activity, indexOf(activity, "Who has the slides?"));
        click(menu(activity), activity.getString(R.string.pcenter_letter_reply));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        EditText input = activity.findViewById(R.id.et_message);
        // The reply prefills @, the author's saved name and a full-width colon. Typed text is
        // appended after it, and the sent body keeps the prefix.
        assertEquals("@Zhou Min：", input.getText().toString());
        input.getText().append("I do");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EMMessage sent = EMClient.getInstance().chatManager().getConversation("g-41").getLastMessage();
        assertEquals("@Zhou Min：I do", ((EMTextMessageBody) sent.getBody()).getMessage());
        // The mention is carried in atToInfo by the author's uid.
        assertTrue(sent.getStringAttribute("atToInfo", "").contains("u-41"));
    }

    @Test
    public void aRecalledMessageIsTakenBackAndReportedAndADeletedOneGoes() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The recall is reported to the server, and the reply registered here answers with
            // result 1.
            server.put("learn.example/chat/message", "{\"result\":1}");
            ChattingActivity activity = open("u-35");
            ((EditText) activity.findViewById(R.id.et_message)).setText("Wrong chat");
            activity.findViewById(R.id.chatting_send_btn).performClick();
            receive("u-35", "Buy cheap essays");
            shadowOf(Looper.getMainLooper()).idle();

            // Row 0 is the sent "Wrong chat", because it was sent before the message received
            // after it.
            longPress(activity, 0);
            click(menu(activity), activity.getString(R.string.message_notice_recall));
            // The menu entry and the confirming dialog's button share the recall label, so the
            // same text is clicked twice in turn.
            click(ShadowDialog.getLatestDialog(), activity.getString(R.string.message_notice_recall));
            StandInServer.Recorded report = null;
            // Polls up to 2 s over every recorded request for the chat/message path. The last
            // match wins, and its action field must be the revoke flag.
            for (int i = 0; i < 100 && report == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                for (StandInServer.Recorded request : server.requests()) {
                    if ("chat/message".equals(request.path)) {
                        report = request;
                    }
                }
            }
            assertEquals("REVOKE_FLAG", report.fields.get("action"));
            assertFalse(shows(activity, "Wrong chat"));

            longPress(activity, indexOf(activity, "Buy cheap essays"));
            click(menu(activity), activity.getString(R.string.common_menu_delete));
            // Delete also asks for confirmation, this time under the common_delete label.
            click(ShadowDialog.getLatestDialog(), activity.getString(R.string.common_delete));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shows(activity, "Buy cheap essays"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void multiSelectForwardsTheChosenMessagesToEachChatTapped() {
        receive("u-72", "Hi");
        receive("u-73", "Hello");
        receive("u-71", "Read chapter 3");
        // An image and a file sit between two texts. Their rows end with the file name, which
        // indexOf matches on.
        receive("u-71", EMMessage.Type.IMAGE, new EMImageMessageBody(new File("board.jpg")));
        receive("u-71", EMMessage.Type.FILE, new EMNormalFileMessageBody(new File("notes.pdf")));
        receive("u-71", "Not this one");
        ChattingActivity activity = open("u-71");

        longPress(activity, indexOf(activity, "Read chapter 3"));
        // Multi select starts with the long-pressed message already chosen.
        click(menu(activity), activity.getString(R.string.multi_select));
        // Tapping a row toggles it: the image and the file are added. "Not this one" is tapped
        // twice, which leaves it unchosen.
        for (String row : new String[]{"board.jpg", "notes.pdf", "Not this one", "Not this one"}) {
            activity.chatAdapter.getView(indexOf(activity, row), null, null).performClick();
        }
        // In multi select each row begins with "[x] " when chosen and "[ ] " when not.
        assertTrue(rowText(activity, indexOf(activity, "board.jpg")).startsWith("[x] "));
        assertTrue(rowText(activity, indexOf(activity, "Not this one")).startsWith("[ ] "));
        activity.findViewById(R.id.btnForward).performClick();
        // The same share intent is opened once for each target chat.
        Intent forward = MessagesTab.delivered(shadowOf(activity).getNextStartedActivity());
        for (String chat : new String[]{"u-72", "u-73"}) {
            MessageShareActivity share = (MessageShareActivity) MessagesTab.open(forward);
            for (int i = 0; i < share.listView.getCount(); i++) {
                if (chat.equals(share.listView.getItemAtPosition(i))) {
                    share.listView.performItemClick(null, i, i);
                }
            }
            List<EMMessage> got = EMClient.getInstance().chatManager().getConversation(chat).getAllMessages();
            // Each target holds its own earlier message at index 0 plus the three forwarded ones
            // in conversation order: 1 + 3 = 4.
            assertEquals(4, got.size());
            assertEquals("Read chapter 3", ((EMTextMessageBody) got.get(1).getBody()).getMessage());
            assertTrue(((EMImageMessageBody) got.get(2).getBody()).getLocalUrl().endsWith("board.jpg"));
            assertTrue(((EMNormalFileMessageBody) got.get(3).getBody()).getLocalUrl().endsWith("notes.pdf"));
        }

        // Back leaves multi select, empties the forward list and restores rows to "sender: text".
        activity.onBackPressed();
        assertTrue(ForwardManager.getInstance().getForwardList().isEmpty());
        assertEquals("u-71: Not this one", rowText(activity, indexOf(activity, "Not this one")));
    }

    @Test
    public void multiSelectDeleteTakesOutOnlyTheChosenMessage() {
        receive("u-75", "Keep this");
        receive("u-75", "Drop this");
        ChattingActivity activity = open("u-75");

        longPress(activity, indexOf(activity, "Drop this"));
        click(menu(activity), activity.getString(R.string.multi_select));
        // No row is tapped after entering multi select, so delete removes only the long-pressed
        // message.
        activity.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<EMMessage> left = EMClient.getInstance().chatManager().getConversation("u-75").getAllMessages();
        assertEquals(1, left.size());
        assertEquals("Keep this", ((EMTextMessageBody) left.get(0).getBody()).getMessage());
    }

    @Test
    public void forwardSendsATextToAPersonAndAGroupAndAnImageToTheChatTappedOnly() throws Exception {
        receive("u-82", "Hi");
        // Passing true creates the group conversation with no message in it, giving the share list
        // a group row.
        EMClient.getInstance().chatManager().getConversation("g-82", EMConversation.EMConversationType.GroupChat, true);
        receive("u-81", "Exam moved to Friday");
        // The image body points at a written file, unlike the bare names in the multi select test.
        receive("u-81", EMMessage.Type.IMAGE, new EMImageMessageBody(
                write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "map.jpg"))));
        ChattingActivity activity = open("u-81");

        for (String chat : new String[]{"u-82", "g-82"}) {
            longPress(activity, indexOf(activity, "Exam moved to Friday"));
            click(menu(activity), activity.getString(R.string.grouplist_forward));
            MessagesTab.forwardTo(shadowOf(activity).getNextStartedActivityForResult().intent, chat);
            assertEquals("Exam moved to Friday", ((EMTextMessageBody) last(chat).getBody()).getMessage());
            // The forward is sent as the signed-in user, not as the original sender.
            assertEquals(AccountManager.getInstance().getAccount().getUid(), last(chat).getFrom());
        }
        longPress(activity, indexOf(activity, "map.jpg"));
        click(menu(activity), activity.getString(R.string.grouplist_forward));
        ShadowActivity.IntentForResult forward = null;
        // The image forward starts its screen later than the text one. Polls up to 2 s for it.
        for (int i = 0; i < 100 && forward == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            forward = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(16539, forward.requestCode);
        MessagesTab.forwardTo(forward.intent, "u-82");
        assertTrue(((EMImageMessageBody) last("u-82").getBody()).getLocalUrl().endsWith("map.jpg"));
        // The source chat still holds only its two messages; forwarding adds nothing there.
        assertEquals(2, EMClient.getInstance().chatManager().getConversation("u-81").getAllMsgCount());
    }

    private static ChattingActivity open(String uid) {
        // Each open signs in again, so a test may call it without setting up an account.
        AccountManager.getInstance().openLoginUrl(null);
        // The uid is passed both as the conversation and as the name shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", uid).putExtra("showUsername", uid);
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void receive(String from, String text) {
        // This overload signs in by itself, but the typed overload below does not, so tests call
        // this one first.
        AccountManager.getInstance().openLoginUrl(null);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        message.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    private static void receive(String from, EMMessage.Type type, EMMessageBody body) {
        EMMessage message = EMMessage.createReceiveMessage(type);
        message.addBody(body);
        message.setFrom(from);
        message.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    private static void holdToTalk(ChattingActivity activity) throws IOException {
        activity.findViewById(R.id.btn_voice_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves the button pressed. The caller chooses how long to idle before the release.
        write(ChattingActivity.getMediaManager(activity).getRecordFile(activity));
    }

    private static EMMessage last(String uid) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(uid);
        return conversation.getLastMessage();
    }

    private static File write(File file) throws IOException {
        // try-with-resources closes the stream before the file is returned. The three bytes only
        // make the file non-empty.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static String rowText(ChattingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_chat_his);
        // Each row is built fresh, with no recycled view, and read as one TextView.
        return ((TextView) activity.chatAdapter.getView(position, null, list)).getText().toString();
    }

    private static int indexOf(ChattingActivity activity, String text) {
        for (int i = 0; i < activity.chatAdapter.getCount(); i++) {
            // The first row whose text ends with the given text wins. The result is -1 when none
            // does, which shows turns into false.
            if (rowText(activity, i).endsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(ChattingActivity activity, String text) {
        return indexOf(activity, text) >= 0;
    }

    /** Long-presses the row as the list shows it. */
    private static void longPress(ChattingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_chat_his);
        // Child indexes count from the first visible row. An off-screen position has no child, so
        // the adapter builds one instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = activity.chatAdapter.getView(position, null, list);
        }
        row.performLongClick();
    }

    private static View menu(ChattingActivity activity) {
        // The long-press menu is the activity's popup window, and its content view is searched for
        // entries.
        return ChattingActivity.getPopupWindow(activity).getContentView();
    }

    private static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text);
        }
        // A label may sit inside a clickable container, so the search climbs from the matched text
        // to the nearest ancestor with a click listener.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        // Idles after each click so the dialogs and menus it opens are there for the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Searches depth-first over children in order. The text must match whole, not in part.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
