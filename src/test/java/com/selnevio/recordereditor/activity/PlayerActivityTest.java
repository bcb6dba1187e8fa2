/*
 * Tests the recorded-note player. openNote() serves a note from the StandInServer and registers a
 * two-minute recording. It binds MediaPlayerService, routes to PlayerActivity from the main tab
 * screen and builds the started activity. The tests play, seek, pause and use the top menu: copy
 * link, delete, share and edit. They also check a thumbs-up reaction and a speech-to-text result
 * filling the first item. The menu's Edit is followed into the recorder editor, whose web view is
 * swapped to capture the page commands.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.selnevio.recordereditor.service.MediaPlayerService;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.ApiUrls;
import app.route.RoutePaths;
import server.StandInServer;

/**
 * A recorded note opened through its route loads from the note server, lists its items and plays
 * its recording: play, seek forward, pause; its menu copies the note's link, shares the note as a
 * card to a chat and deletes it. A quick reaction is posted at the playback time and opens the
 * summary page; speech-to-text results fill their items. Its menu's "Edit" loads the note into the
 * recorder editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Routes the app's requests to this test's server, whose answers are set with put() before
        // each action.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // No recording runs, whatever an earlier test in this process left.
        RecorderService.isRecording = false;
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void recordedNotePlaysSeeksAndPauses() throws Exception {
        final PlayerActivity activity = openNote(new JSONObject());
        assertEquals("Monday meeting", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        // The registered media is 120000 ms, shown as "00:02:00".
        assertEquals("00:02:00", activity.totalTimeView.getText().toString());
        RecyclerView list = activity.findViewById(R.id.note_item_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // One adapter item per item in the note's content, and the note has two.
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        // One press from the start moves the position to 15 s; the idle runs the posted time
        // update that sets the label.
        activity.findViewById(R.id.next_seconds_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:15", activity.currentTimeView.getText().toString());
        activity.findViewById(R.id.pause_btn).performClick();
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        assertEquals(View.GONE, activity.pauseButton.getVisibility());

        activity.findViewById(R.id.top_menu_more).performClick();
        activity.popupMenu.getContentView().findViewById(R.id.menu_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link carries the current position in seconds, 15 after the seek, as its
        // duration query.
        assertTrue(link, link.startsWith("http://notes.example/viewRecordNote/") && link.endsWith("?duration=15"));

        // The delete answer must exist before the dialog is confirmed; the activity then finishes
        // with isDelete set in its result.
        server.put("notes.example/newnote/deletenote", "{\"statu\":true}");
        activity.findViewById(R.id.top_menu_more).performClick();
        activity.popupMenu.getContentView().findViewById(R.id.menu_delete).performClick();
        activity.dialog.findViewById(R.id.dialog_ok_btn).performClick();
        await(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDelete", false));
    }

    @Test
    public void reactionIsPostedAtThePlaybackTimeAndTheSummaryOpens() throws Exception {
        // A result with status "3" is what the player applies to the first item, whose taskIndex 3
        // and taskTime come from openNote's extra fields.
        server.put("notes.example/bstmicro/getcoverresult",
                "{\"statu\":true,\"data\":[{\"status\":\"3\",\"content\":\"Hello all\"}]}");
        server.put("notes.example/newnote/addrecordnotepraise", "{\"statu\":true}");
        final PlayerActivity activity = openNote(new JSONObject().fluentPut("id", "item_1").fluentPut("taskIndex", 3).fluentPut("taskTime", "00:00:00"));
        // The item's taskIndex drops to 0 once the result is applied. Its fileContent becomes the
        // taskTime and the result's text on two lines, replacing "Agenda".
        await(() -> activity.noteItems.get(0).getTaskIndex() == 0);
        assertEquals("00:00:00\nHello all", activity.noteItems.get(0).getFileContent());

        activity.findViewById(R.id.ll_fast_add_comment).performClick();
        activity.findViewById(R.id.tv_thumbs_up).performClick();
        await(() -> activity.webFragment != null);
        assertEquals("1", activity.commentCountView.getText().toString());
        StandInServer.Recorded praise = null;
        // Keeps the last matching request, so only the newest praise is checked.
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("addrecordnotepraise")) {
                praise = request;
            }
        }
        assertEquals("1", praise.fields.get("operatetype"));
        // Playback never started in this test, so the position sent as operatetime is 0.
        assertEquals("0", praise.fields.get("operatetime"));
        // The summary page's URL is loaded through posted work, after the web fragment exists.
        shadowOf(Looper.getMainLooper()).idle();
        String summary = shadowOf(activity.webFragment.webView).getLastLoadedUrl();
        assertTrue(summary, summary.startsWith("http://notes.example/addNote?comments="));
    }

    @Test
    public void menuSharesTheNoteAsACardToAChat() throws Exception {
        PlayerActivity activity = openNote(new JSONObject());
        activity.findViewById(R.id.top_menu_more).performClick();
        activity.popupMenu.getContentView().findViewById(R.id.menu_share).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // The note travels to ForwardActivity as a parcelled SourceData, whose chat attachment is
        // checked for type 50.
        SourceData card = forward.getParcelableExtra("sourceData");
        assertEquals(50, card.getChatAttachment().getAttachmentType());
    }

    @Test
    public void menuEditLoadsTheNoteIntoTheEditorAtTheRecordingsEnd() throws Exception {
        PlayerActivity player = openNote(new JSONObject());
        player.findViewById(R.id.top_menu_more).performClick();
        player.popupMenu.getContentView().findViewById(R.id.menu_edit).performClick();
        // Created only, so that the note's answer comes (on the next idle) after the page is watched.
        RecorderEditorActivity editor = Robolectric.buildActivity(RecorderEditorActivity.class,
                shadowOf(player).getNextStartedActivityForResult().intent).create().get();
        final List<String> page = new ArrayList<>();
        // Swapping in a WebView that only records URLs captures each bridge command the editor
        // sends, in order, without running a page.
        editor.webView = new WebView(editor) {
            @Override
            public void loadUrl(String url) {
                page.add(url);
            }
        };
        await(() -> page.size() == 4);
        // The list is printed in the message, so a wrong count shows the commands that did arrive.
        assertEquals(page.toString(), 4, page.size());
        // The first command loads the note's content, which includes the second item's text.
        assertTrue(page.get(0), page.get(0).contains("\"cmd\":\"setContent\"") && page.get(0).contains("Budget"));
        assertTrue(page.get(1), page.get(1).contains("\"cmd\":\"setTitle\"") && page.get(1).contains("[\"Monday meeting\"]"));
        // The recording's end (2:00) falls in the second item (from 0:30), which the page goes to.
        assertTrue(page.get(2), page.get(2).contains("\"cmd\":\"setCurrentItem\"") && page.get(2).contains("[0]"));
        assertTrue(page.get(3), page.get(3).contains("\"cmd\":\"scrollToItem\"") && page.get(3).contains("[1]"));
    }

    /** Opens the note voice_7 through its route; its first item has the extra fields of firstItem. */
    private PlayerActivity openNote(JSONObject firstItem) throws Exception {
        // The recording URL is mapped onto the server before registering, matching how the app
        // resolves it.
        String recording = "http://files.example/rec/voice_7.m4a";
        JSONArray items = new JSONArray();
        // firstItem is extended in place, so its extra fields sit beside fileType, fileContent and
        // startTime in the first item.
        items.add(firstItem.fluentPut("fileType", "TEXT").fluentPut("fileContent", "Agenda").fluentPut("startTime", 0));
        items.add(new JSONObject().fluentPut("fileType", "TEXT").fluentPut("fileContent", "Budget").fluentPut("startTime", 30000));
        JSONObject content = new JSONObject().fluentPut("recordFileUrl", recording).fluentPut("items", items);
        JSONObject note = new JSONObject().fluentPut("noteId", "voice_7").fluentPut("title", "Monday meeting")
                .fluentPut("statu", 2).fluentPut("content", content.toJSONString());
        server.put("notes.example/newnote/getnote", new JSONObject().fluentPut("statu", true).fluentPut("data", note).toJSONString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrls.forServer(recording)),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        Context app = RuntimeEnvironment.getApplication();
        // MediaPlayerService binding is answered with a set-up instance's binder, since no service
        // starts by itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class),
                Robolectric.setupService(MediaPlayerService.class).onBind(new Intent()));

        Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ARouter.getInstance().build(RoutePaths.PLAYER_ACTIVITY).withString("noteId", "voice_7")
                .withString("title", "Monday meeting").navigation(home, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        final PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        // Returns only after the media is prepared, so the total time and play controls are set.
        await(() -> activity.videoReady);
        return activity;
    }

    /**
     * Polls up to 100 times, 50 ms apart, idling the main looper each time. It asserts nothing
     * itself and returns once done holds or the tries run out, leaving the outcome to the asserts
     * after each call.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
