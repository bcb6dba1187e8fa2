/*
 * Opens a chat in ChattingActivity, taps an item on the attach panel, and then plays the picker's
 * part. It either answers the intent the chat started for a result with a result of its own, or
 * opens the picker and works it. It then reads the conversation's last message from the IM client
 * and checks its "attachment" JSON. open builds the chat directly, while tests that need an
 * existing conversation seed a message and go through MessagesTab. Sends that run off the main
 * thread are awaited by awaitAttachment, and server-backed tests point ApiUrls.SERVER_PROPERTY at
 * a StandInServer and undo that in finally.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.main.cache.MemoryCache;
import app.core.mobile.forward.ForwardHelper;
import app.mobile.main.chat.ui.ChatRedPaperActivity;
import app.net.ApiUrls;
import app.share.select.GroupSelectActivity;
import app.study.mobile.note.select.NoteSelectActivity;
import avmeeting.AvMeetingService;
import pay.PayService;
import server.StandInServer;

/**
 * The kinds of message that go out from the attach panel's pickers, as each picker hands its
 * result back: a video from the album or the video chooser, a note, a location, a topic and a
 * red packet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingSendKindsTest {

    @Test
    public void aVideoFromTheAlbumGoesOutAsAVideoAttachment() throws Exception {
        ChattingActivity activity = open("u-51");
        ShadowActivity shadow = shadowOf(activity);

        // The picture item opens the album for a result, and the test answers as the album would,
        // with one video item.
        MessagesTab.tapPanelItem(activity, R.string.attach_picture);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // A three-byte file in the cache dir, so the path handed back names a file that exists.
        File clip = new File(activity.getCacheDir(), "lab.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        AlbumItem video = new AlbumItem();
        video.setMediaPath(clip.getPath());
        // The media type is stored as the enum constant's ordinal, and that value marks this item
        // as a video.
        video.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
        // The chosen items go back as an ArrayList under "selectedBmp"; one item gives one
        // message.
        shadow.receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(video))));
        shadowOf(Looper.getMainLooper()).idle();

        // The attachment JSON carries type 29 and the name of the file written above.
        String attachment = last("u-51").getStringAttribute("attachment", "");
        assertTrue(attachment, attachment.contains("\"attachmentType\":29"));
        assertTrue(attachment, attachment.contains("lab.mp4"));
        // The placeholder shown while it uploads is the message that goes out: the chat holds one.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("u-51").getAllMsgCount());
    }

    @Test
    public void theVideoItemSendsTheVideoTheChooserHandsBackAsAVideoCard() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        EMMessage ask = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        ask.addBody(new EMTextMessageBody("Send me the clip"));
        ask.setFrom("u-53");
        // A received message from u-53 gives the account a conversation for MessagesTab to open.
        EMClient.getInstance().chatManager().receiveMessage(ask);
        ChattingActivity activity = MessagesTab.openConversation("u-53");
        ShadowActivity shadow = shadowOf(activity);

        MessagesTab.tapPanelItem(activity, R.string.attach_video);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The video item asks for content with ACTION_GET_CONTENT under REQUEST_PICK_VIDEO.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals(ChattingActivity.REQUEST_PICK_VIDEO, chooser.requestCode);
        File clip = new File(activity.getCacheDir(), "demo.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{4, 5, 6});
        }
        // The chooser's answer is only a file Uri in the result's data, unlike the album's list of
        // items.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(Looper.getMainLooper()).idle();

        // It goes out as a video from the album does: a video card.
        String attachment = last("u-53").getStringAttribute("attachment", "");
        assertTrue(attachment, attachment.contains("\"attachmentType\":29"));
        assertTrue(attachment, attachment.contains("demo.mp4"));
    }

    @Test
    public void aRedPacketGoesOutOnlyWhenPaidAndOpensFromItsCard() {
        AccountManager.getInstance().openLoginUrl(null);
        // Sending a text to u-54 first gives the account a conversation with u-54.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("Happy birthday", "u-54"));
        ChattingActivity activity = MessagesTab.openConversation("u-54");
        ShadowActivity shadow = shadowOf(activity);

        MessagesTab.tapPanelItem(activity, R.string.attach_red_packet);
        ShadowActivity.IntentForResult form = shadow.getNextStartedActivityForResult();
        // The red-packet form is opened from the intent the panel started, and its title ends with
        // the partner's id.
        ChatRedPaperActivity packet = (ChatRedPaperActivity) MessagesTab.open(form.intent);
        assertTrue(packet.titleView.getText().toString(), packet.titleView.getText().toString().endsWith("u-54"));
        // In this one-to-one chat the form has no count field.
        assertNull(packet.countEdit);
        packet.amountEdit.setText("8.8");
        // With payment not yet marked done, sending shows the unfinished-payment state and the
        // form stays open.
        packet.sendButton.performClick();
        assertEquals("支付未完成，红包未发出", packet.stateView.getText().toString());
        assertFalse(packet.isFinishing());

        // PayService now reports the payment as made, so the same click finishes the form with a
        // result.
        PayService.setPaid(true);
        packet.sendButton.performClick();
        assertTrue(packet.isFinishing());
        // The form's result is handed back to the chat by hand; the message it produces carries
        // attachment type 19.
        shadow.receiveResult(form.intent, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Attachment sent = Attachment.getAttachmentFromJson(last("u-54").getStringAttribute("attachment", ""));
        assertEquals(19, sent.getAttachmentType());

        // The packet's card in the chat opens the packet.
        shadow.clearNextStartedActivities();
        // Clearing first leaves only the start made by the card tap for getNextStartedActivity
        // below; the card is the adapter's last row, built with no parent.
        activity.chatAdapter.getView(activity.chatAdapter.getCount() - 1, null, null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatRedPaperActivity opened = (ChatRedPaperActivity) MessagesTab.open(shadow.getNextStartedActivity());
        // The opened packet screen titles itself with the packet's id taken from the sent
        // attachment.
        assertEquals("红包 " + sent.getAtt_red_packet().getId(), opened.titleView.getText().toString());
    }

    @Test
    public void aNoteALocationAndATopicGoOutFromTheirPickers() throws Exception {
        ChattingActivity activity = open("u-52");
        ShadowActivity shadow = shadowOf(activity);

        // The note chooser hands back one note, in the list it leaves in the memory cache.
        MessagesTab.tapPanelItem(activity, R.string.attach_note);
        ShadowActivity.IntentForResult notes = shadow.getNextStartedActivityForResult();
        assertEquals(NoteSelectActivity.class.getName(), notes.intent.getComponent().getClassName());
        Note note = new Note();
        note.setCid("n-52");
        note.setTitle("Week 3 summary");
        // The picker's result intent is empty, and the notes travel under "listSelected" in
        // MemoryCache, put there before the result arrives.
        MemoryCache.getInstance().put("listSelected", new ArrayList<>(Collections.singletonList(note)));
        shadow.receiveResult(notes.intent, Activity.RESULT_OK, new Intent());
        // Waits for a last message whose attachment names the note's title.
        awaitAttachment("u-52", "Week 3 summary");

        // With location allowed and on, the map picker hands back the place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Both providers on, together with the permissions, let the location item go on to the map
        // picker.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MessagesTab.tapPanelItem(activity, R.string.attach_location);
        // The picker start is looked up only after the looper has run the tasks the tap left
        // behind.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult map = shadow.getNextStartedActivityForResult();
        assertEquals(MyLocationMapActivity.class.getName(), map.intent.getComponent().getClassName());
        Attachment place = Attachment.getAttachmentFromJson(
                "{\"attachmentType\":33,\"att_map_location\":{\"address\":\"Room 204, Library\"}}");
        // The map and topic pickers both answer with a parcelable ArrayList of Attachment under
        // "attachmentList".
        shadow.receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("attachmentList", new ArrayList<>(Collections.singletonList(place))));
        awaitAttachment("u-52", "Room 204, Library");

        // The topic screen hands back the topic it published.
        MessagesTab.tapPanelItem(activity, R.string.attach_topic);
        ShadowActivity.IntentForResult topics = shadow.getNextStartedActivityForResult();
        assertEquals(TopicDiscussionActivity.class.getName(), topics.intent.getComponent().getClassName());
        // A topic goes back as an Attachment holding an AttNotice tagged "topicDiscuss", with the
        // id and title the screen published.
        Attachment topic = new Attachment();
        Attachment.AttNotice notice = new Attachment.AttNotice();
        notice.setId(7);
        notice.setTitle("Exam dates");
        notice.setTag("topicDiscuss");
        topic.setAtt_notice(notice);
        shadow.receiveResult(topics.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("attachmentList", new ArrayList<>(Collections.singletonList(topic))));
        awaitAttachment("u-52", "Exam dates");
    }

    @Test
    public void theGroupItemSendsTheGroupsChosenAsGroupCardsAndNoneWhenBackedOut() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // Three groups come back from the server, and the chooser's list fills with them
            // asynchronously.
            server.put("learn.example/group/myGroups", "{\"result\":1,\"data\":[{\"id\":\"g5\",\"name\":\"Biology\"},"
                    + "{\"id\":\"g6\",\"name\":\"Chemistry\"},{\"id\":\"g7\",\"name\":\"Physics\"}]}");
            ChattingActivity activity = open("u-55");
            // The first round backs out of the chooser and the second picks; the count of 2 below
            // shows that the back-out sent nothing.
            for (boolean choose : new boolean[]{false, true}) {
                MessagesTab.tapPanelItem(activity, R.string.attach_group);
                GroupSelectActivity chooser = (GroupSelectActivity) MessagesTab.open(shadowOf(activity).getNextStartedActivity());
                // The chooser's content root holds the group list at child 0 and the send button
                // at child 1.
                ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
                ListView groups = (ListView) root.getChildAt(0);
                // Up to 100 waits of 20 ms, about two seconds, for the three groups to load.
                for (int i = 0; i < 100 && groups.getAdapter().getCount() < 3; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (!choose) {
                    // Backing out ends this round with nothing chosen, and continue skips the
                    // picks.
                    chooser.onBackPressed();
                    continue;
                }
                // Positions 0 and 2 pick Biology and Physics, leaving Chemistry out.
                groups.performItemClick(null, 0, 0);
                groups.performItemClick(null, 2, 2);
                root.getChildAt(1).performClick();
            }
            // Physics, the second pick, goes out last, so seeing it means both sends are done.
            awaitAttachment("u-55", "Physics");
            List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("u-55").getAllMessages();
            // Two messages, both group cards, with Biology first; the chat with u-55 had none
            // before.
            assertEquals(2, sent.size());
            for (EMMessage message : sent) {
                assertEquals(ForwardHelper.TYPE_GROUP, Attachment.getAttachmentFromJson(message.getStringAttribute("attachment", "")).getAttachmentType());
            }
            assertTrue(sent.get(0).getStringAttribute("attachment", "").contains("Biology"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void thePanelsMeetingItemSendsTheChatsMeetingFromTheServerAndJoinsIt() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The meeting endpoint returns the meeting id m-53 inside att_meeting.
            server.put("meeting.example/meeting/attachment", "{\"result\":1,\"data\":{\"att_meeting\":{\"meetingID\":\"m-53\"}}}");
            // One tap both sends the meeting card and joins the meeting: the attachment holds m-53
            // and AvMeetingService reports it as the meeting id.
            MessagesTab.tapPanelItem(open("u-53"), R.string.attach_meeting);
            awaitAttachment("u-53", "m-53");
            assertEquals("m-53", AvMeetingService.getMeetingId());
            // The request named this chat as chatId.
            assertTrue(server.request("meeting.example/meeting/attachment").query.contains("chatId=u-53"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    /**
     * Logs in and builds the chat with the uid as both the IM user name and the shown name, then
     * idles so work posted at start-up runs; no earlier message is needed.
     */
    private static ChattingActivity open(String uid) {
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", uid).putExtra("showUsername", uid);
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * awaitAttachment treats a null result here as no attachment yet.
     */
    private static EMMessage last(String uid) {
        return EMClient.getInstance().chatManager().getConversation(uid).getLastMessage();
    }

    /** Waits for the attachments' send, which runs off the main thread, and checks the last message. */
    private static void awaitAttachment(String uid, String text) throws InterruptedException {
        String attachment = "";
        // Polls every 20 ms, up to 100 times or about two seconds, until the last message's
        // attachment contains text; on failure, the final assert shows the JSON.
        for (int i = 0; i < 100 && !attachment.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            EMMessage last = last(uid);
            // A conversation with no last message yet counts as an empty attachment.
            attachment = last == null ? "" : last.getStringAttribute("attachment", "");
        }
        assertTrue(attachment, attachment.contains(text));
    }
}
