/*
 * Exercises the album screen. It does not browse pictures itself: it starts the system content
 * chooser for a result and then answers its own opener. Tests play the chooser by feeding results
 * through the shadow activity. They pass the album's result code and intent on to the opener the
 * same way, since Robolectric does not route results between activities. Picture files are tiny
 * JPEGs in the app's files directory. The chat expects two image messages, the subject expects the
 * uploaded cover's object id, and two tests cover the maximum and a cancelled chooser.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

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

import app.jsbridge.handler.CreateSpecialHandler;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The album is the phone's: the album screen opens the system's chooser and hands what was picked, copied into the
 * cache, to its opener: the chat sends two pictures, the new subject takes one as its cover.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void twoPicturesPickedInTheAlbumAreSentInTheChat() throws Exception {
        // Signs in before the chat screen is built.
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-71").putExtra("showUsername", "u-71");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // The album entry starts AlbumActivity for a result. The album is built from that intent
        // so it sees the chat's extras.
        chat.onAttachmentItemClick(R.string.album_title);
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, opened.intent).setup().get();

        ShadowActivity.IntentForResult chooser = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // Opened from the chat, the chooser offers images and videos and allows several picks.
        assertArrayEquals(new String[]{"image/*", "video/*"}, chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two files arrive as ClipData items, the form a multi-select chooser returns. The album
        // must finish right after handling them.
        shadowOf(album).receiveResult(chooser.intent, Activity.RESULT_OK, picked(picture("sea.jpg"), picture("hill.jpg")));
        assertTrue(album.isFinishing());
        // The album's result is handed to the chat by hand, and the looper is drained so the sends
        // run.
        shadowOf(chat).receiveResult(opened.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("u-71");
        // One image message per picked file.
        assertEquals(2, conversation.getAllMsgCount());
        for (EMMessage message : conversation.getAllMessages()) {
            assertEquals(EMMessage.Type.IMAGE, message.getType());
        }
    }

    @Test
    public void aPicturePickedForTheSubjectsCoverIsUploadedWithTheSubject() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
            // The crc reply reports the file as existing with objectId obj-7. The final assertion
            // looks for that id in the cover URL.
            server.put("disk.example/upload/crc", "{\"exist\":true,\"result\":true,\"data\":{\"objectId\":\"obj-7\"}}");
            // The content field is itself a JSON string, hence the doubled escaping.
            server.put("mooc1-api.example/subject/createSubject", "{\"result\":1,\"cataid\":\"100000013\",\"key\":\"s1\","
                    + "\"content\":\"{\\\"aid\\\":\\\"mooc_9\\\",\\\"appname\\\":\\\"Plants\\\"}\"}");
            AccountManager.getInstance().openLoginUrl(null);
            WebViewerParams params = new WebViewerParams();
            params.html = "<html><body>page</body></html>";
            WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                    new Intent().putExtra("webViewerParams", params)).setup().get();
            // The bridge handler, given empty JSON, starts CreateSubjectActivity from the web
            // page.
            new CreateSpecialHandler(page, page.fragment.getWebClient()).handle("{}");
            CreateSubjectActivity subject = Robolectric.buildActivity(CreateSubjectActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            // The cover click shows a popup window, and its select-image button starts the album
            // for a result.
            subject.findViewById(R.id.cover).performClick();
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                    .findViewById(R.id.btnSelectImage).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(subject).getNextStartedActivityForResult();
            AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, opened.intent).setup().get();
            ShadowActivity.IntentForResult chooser = shadowOf(album).getNextStartedActivityForResult();
            // For a cover the chooser asks for images only and a single pick, so the result comes
            // back as the intent's data URI rather than as ClipData.
            assertEquals("image/*", chooser.intent.getType());
            assertFalse(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

            shadowOf(album).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("leaf.jpg"))));
            shadowOf(subject).receiveResult(opened.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
            // The cover path set from the album's answer must name an existing file.
            assertTrue(new File(subject.coverPath).isFile());
            subject.courseNameEdit.setText("Plants");
            subject.rightButton.performClick();
            StandInServer.Recorded sent = null;
            // Polls up to 100 rounds of 20 ms, and the last matching request wins.
            for (int i = 0; i < 100 && sent == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                for (StandInServer.Recorded request : server.requests()) {
                    if ("subject/createSubject".equals(request.path)) sent = request;
                }
            }
            // The field value is also the failure message, so a mismatch shows what was sent.
            assertTrue(sent.fields.get("coverLandUrl"), sent.fields.get("coverLandUrl").contains("obj-7"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theAnswerKeepsTheHandedPicturesFirstAndAtMostTheMaximum() throws Exception {
        // An item handed in by the opener, which must stay first in the answer.
        AlbumItem kept = new AlbumItem();
        kept.setMediaPath("/sdcard/DCIM/old.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(kept))).putExtra("imgMaxSize", 2);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                picked(picture("a.jpg"), picture("b.jpg")));

        // Unchecked cast of the serialized list the album put in its result.
        List<AlbumItem> answer = (List<AlbumItem>) shadowOf(album).getResultIntent().getSerializableExtra("selectedBmp");
        assertEquals(2, answer.size());
        assertEquals("/sdcard/DCIM/old.jpg", answer.get(0).getMediaPath());
        assertTrue(new File(answer.get(1).getMediaPath()).isFile());
    }

    @Test
    public void leavingTheChooserChoosesNothing() {
        // The chooser is cancelled, so the maximum of 9 never comes into play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("imgMaxSize", 9);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // A cancelled chooser with null data must finish the album with RESULT_CANCELED, so the
        // opener gets no items.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    /**
     * Writes a 4 by 3 JPEG at quality 90 into the files directory, so each picked URI points to a
     * readable image. Reusing a name overwrites the earlier file.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The first URI starts the ClipData with an empty label, and the second is appended as another
     * item. This gives the two-item clip a multi-select chooser returns.
     */
    private static Intent picked(File one, File two) {
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(one)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(two)));
        return picked;
    }
}
