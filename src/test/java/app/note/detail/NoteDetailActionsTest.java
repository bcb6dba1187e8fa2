package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.mobile.chat.helper.VoicePlayer;
import app.core.mobile.forward.ForwardHelper;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * What the user does on an opened note beyond reading it: edits and deletes a reply of their own
 * from its long-press menu, asks for the next page of replies, opens and plays attachments of the
 * note page, saves the note to the cloud disk from the page's export button and rewards the note;
 * shares and edits it from the more menu, and writes a video note beside the note's video.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailActionsTest {

    /**
     * Replaced for every test. ApiUrls finds it through the system property set in startServer.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The url is read after start, so the property names whatever port the server actually
        // bound. Signing in afterwards gives every test the same current account.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later test is sent to a stopped
        // server.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void anOwnReplyIsEditedAndDeletedFromItsMenu() throws Exception {
        // The update reply keeps the listed reply's id and uuid and changes only its content, so
        // the row shown afterwards is the same reply with its new text.
        server.put("note.example/note/reply/update", "{\"result\":1,\"data\":{\"id\":7,\"uuid\":\"r-7\",\"parent_id\":-1,"
                + "\"creater_id\":10001,\"creater_name\":\"Test User\",\"content\":\"Better notes\"}}");
        server.put("note.example/reply/delete", "{\"result\":1,\"msg\":\"Deleted\",\"data\":\"\"}");
        // The reply names 10001 as creator, the same id the updated reply returns. That is what
        // lets the long-press menu offer Edit and Delete.
        NoteDetailFragment fragment = openNote(1, "{\"id\":7,\"uuid\":\"r-7\",\"parent_id\":-1,\"creater_id\":10001,"
                + "\"createrPuid\":10001,\"creater_name\":\"Test User\",\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));

        find(fragment.recyclerView, "Nice notes").performLongClick();
        // The menu is read through the fragment's popupWindow field, which the long press must
        // have set.
        find(fragment.popupWindow.getContentView(), "Edit").performClick();
        // Idling lets the reply panel that Edit opens show up, prefilled, before reply_input is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) fragment.fragmentContainer.findViewById(R.id.reply_input);
        assertEquals("Nice notes", input.getText().toString());
        input.setText("Better notes");
        fragment.fragmentContainer.findViewById(R.id.btnSubmit).performClick();
        assertTrue(waitFor(fragment.recyclerView, "Better notes"));
        // server.request gives the last recorded request for a path. fields holds its form values.
        StandInServer.Recorded update = server.request("note.example/note/reply/update");
        assertEquals("r-7", update.fields.get("uuid"));
        assertEquals("Better notes", update.fields.get("content"));

        find(fragment.recyclerView, "Better notes").performLongClick();
        find(fragment.popupWindow.getContentView(), "Delete").performClick();
        // Delete is confirmed twice: once in the menu, then on the dialog's button with the same
        // text.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        // The delete goes out off the main thread. This polls up to 100 times, 50 ms apart, idling
        // the looper each round, until the server records it.
        for (int i = 0; i < 100 && server.request("note.example/reply/delete") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Delete carries the uuid in the query string, unlike update, which sends it as a form
        // field.
        assertEquals("uuid=r-7", server.request("note.example/reply/delete").query);
        // Repeats waitFor while the text still shows. The round in which the row is gone returns
        // false only after waitFor's own full wait.
        for (int i = 0; i < 100 && waitFor(fragment.recyclerView, "Better notes"); i++) {
            Thread.sleep(50);
        }
        assertFalse(shows(fragment.recyclerView, "Better notes"));
    }

    @Test
    public void moreRepliesAskTheServerForTheNextPage() throws Exception {
        NoteDetailFragment fragment = openNote(2, "{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"creater_name\":\"Bob\","
                + "\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));

        fragment.recyclerView.findViewById(R.id.tv_reply_more).performClick();

        // The first page's request is already recorded, so request never returns null here. The
        // loop watches the latest query until it asks for page 2.
        for (int i = 0; i < 100 && !server.request("note.example/note/replies").query.contains("page=2"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pins the start of the query in order: the cid, page 2, a page size of 20 and order 0.
        assertTrue(server.request("note.example/note/replies").query.startsWith("cid=n-1&page=2&pageSize=20&order=0"));
    }

    @Test
    public void theListsEndListsTheNextPageUnderTheNotesTotal() throws Exception {
        StringBuilder page1 = new StringBuilder();
        // Builds page one as twenty top-level replies with ids 1 to 20, comma-separated. This
        // matches the page size seen in the query.
        for (int id = 1; id <= 20; id++) {
            page1.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"parent_id\":-1,\"content\":\"Reply ").append(id).append("\"}");
        }
        // allCount is 23 over 2 pages: 20 replies on the first page, then 2 top-level replies and
        // one answer on the second make 23.
        NoteDetailFragment fragment = open("", "{\"allCount\":23,\"pageCount\":2,\"list\":[" + page1 + "]}", null);
        assertTrue(waitFor(fragment.recyclerView, "Reply 20"));
        // The second page: two replies, the last with an answer of its own.
        server.put("note.example/note/replies", "{\"result\":1,\"data\":{\"allCount\":23,\"pageCount\":2,\"list\":["
                + "{\"id\":21,\"parent_id\":-1,\"content\":\"Reply 21\"},{\"id\":22,\"parent_id\":-1,\"content\":\"Reply 22\","
                + "\"second_data\":[{\"id\":23,\"parent_id\":22,\"content\":\"Reply 23\"}]}]}}");

        // The second-page response is put only after page one has loaded, so only the next request
        // receives it. An 800-pixel viewport with a large scrollBy brings the list's end into
        // view, which waitFor's own 5000-pixel layout would not do.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 800);
        fragment.recyclerView.scrollBy(0, 100000);

        assertTrue(waitFor(fragment.recyclerView, "Reply 22"));
        // Only the cid and the page are pinned here; the rest of the query is covered by the
        // previous test.
        assertTrue(server.request("note.example/note/replies").query.startsWith("cid=n-1&page=2&"));
        // The header shows allCount, 23, rather than a count of the rows loaded.
        assertTrue(shows(fragment.recyclerView, "23 replies"));
    }

    @Test
    public void aNoteNobodyLikedShowsNoLikeRow() throws Exception {
        // A note with praise_count 0 and an empty reply list. The like row appears first and is
        // hidden only once the replies have arrived.
        NoteDetailFragment fragment = open("\"praise_count\":0,", "{\"allCount\":0,\"pageCount\":1,\"list\":[]}", null);
        assertTrue(waitFor(fragment.recyclerView, "likes"));

        // Once the (empty) replies are in, the like row goes.
        for (int i = 0; i < 100 && find(fragment.recyclerView, "likes").getVisibility() == View.VISIBLE; i++) {
            // Each round sleeps 20 ms and then calls waitFor only to idle the looper and re-lay
            // out; its result is ignored. find must keep finding the row, now hidden, or the loop
            // condition throws.
            Thread.sleep(20);
            waitFor(fragment.recyclerView, "likes");
        }
        assertEquals(View.GONE, find(fragment.recyclerView, "likes").getVisibility());
    }

    @Test
    public void theMoreMenuSharesTheNoteToAChatAndOpensItsEditor() throws Exception {
        // The reply's creator 3 is not the user, and open passes no createrId, so the note counts
        // as another user's.
        NoteDetailFragment fragment = openNote(1, "{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));

        // actionView opens the more menu as a popup, which is read back from the application
        // shadow's latest popup window.
        fragment.actionView.performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享").performClick();
        // Another's private note is shared after a warning.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the Edit tap
        // sees only the editor's intent.
        Intent share = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), share.getComponent().getClassName());
        // The note reaches ForwardActivity inside the sourceData extra, with its chat attachment
        // typed ForwardHelper.TYPE_NOTE.
        assertEquals(ForwardHelper.TYPE_NOTE, ((SourceData) share.getParcelableExtra("sourceData")).getChatAttachment().getAttachmentType());

        fragment.actionView.performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑").performClick();
        Intent editor = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is started with editMode set, so it reopens the existing note.
        assertTrue(editor.getBooleanExtra("editMode", false));
    }

    @Test
    public void theNotesVideoPlaysAndLeadsToAVideoNote() throws Exception {
        // The disk path answers the video's object lookup. The player must end up on this url
        // rather than on the cloud url inside the attachment.
        server.put("disk.example/pan/object", "{\"http\":\"https://disk.example/v/lecture.mp4\"}");
        // The sub-object is JSON held in a JSON string, hence the doubled escapes. Passing the
        // signed-in uid as createrId makes the viewer the note's author.
        NoteDetailFragment fragment = open("\"attachment\":[{\"attachmentType\":51,\"cid\":\"nv-1\",\"att_noteVideo\":"
                + "{\"resid\":\"r-1\",\"objectId\":\"o-1\",\"subObjectJsonString\":\"{\\\"attachmentType\\\":29,"
                + "\\\"att_video\\\":{\\\"url\\\":\\\"https://cloud.example/lecture.mp4\\\"}}\"}}],",
                "{\"allCount\":0,\"pageCount\":1,\"list\":[]}", AccountManager.getInstance().getAccount().getUid());
        // videoView holds the VideoView as its first child.
        VideoView player = (VideoView) fragment.videoView.getChildAt(0);
        // Polls up to 100 rounds, advancing the looper 50 ms each, until the player has been given
        // a path.
        for (int i = 0; i < 100 && shadowOf(player).getVideoPath() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("https://disk.example/v/lecture.mp4", shadowOf(player).getVideoPath());

        // At the video's end the video note opens on it.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // Completing playback starts the video note through posted work, so the started intent is
        // polled for.
        Intent videoNote = null;
        for (int i = 0; i < 100 && videoNote == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            videoNote = shadowOf(fragment.getActivity()).getNextStartedActivity();
        }
        assertEquals(CreateVideoNoteActivity.class.getName(), videoNote.getComponent().getClassName());
        assertEquals("nv-1", ((Attachment) videoNote.getParcelableExtra("videoAttachment")).getCid());
        // Builds the started activity from that same intent, to check it opens on the attachment's
        // own cloud url.
        CreateVideoNoteActivity writing = Robolectric.buildActivity(CreateVideoNoteActivity.class, videoNote).setup().get();
        assertEquals("https://cloud.example/lecture.mp4", shadowOf((VideoView) writing.findViewById(R.id.vv_video)).getVideoPath());

        // The author edits the note as a video note too.
        fragment.actionView.performClick();
        // With the user as author, Edit opens the video note editor, whereas in the share test it
        // opened CreateNoteActivity.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑").performClick();
        Intent editor = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateVideoNoteActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void attachmentsTappedInTheNotePageOpenAndPlay() throws Exception {
        NoteDetailFragment fragment = openNote(1, "{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));

        // A new JsInterface of editorBridge receives the tapped attachment's JSON, as the page's
        // script would send it.
        fragment.editorBridge.new JsInterface().onClickAttachment("{\"attachmentType\":25,\"cid\":\"a-1\","
                + "\"att_web\":{\"title\":\"Syllabus\",\"url\":\"https://web.example/syllabus\"}}");
        // A web attachment opens straight away, with its url carried in WebViewerParams.
        Intent web = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("https://web.example/syllabus",
                ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());

        String voice = "{\"attachmentType\":26,\"cid\":\"v-1\",\"att_voice\":{\"url\":\"https://voice.example/v1.amr\"}}";
        // Registers a 3000 ms clip for the voice url, so Robolectric's MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://voice.example/v1.amr"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A voice tap does not play at once: the fragment evaluates a script that asks the page
        // for data and waits for an answer under a request id.
        fragment.editorBridge.new JsInterface().onClickAttachment(voice);
        shadowOf(Looper.getMainLooper()).idle();
        // The page answers the bridge's question for all attachments of the note.
        String asked = shadowOf(fragment.webView).getLastEvaluatedJavascript();
        // Takes the id between "onResult('" and the next "',"; that marker is 10 characters long,
        // hence the +10.
        String id = asked.substring(asked.indexOf("onResult('") + 10, asked.indexOf("',"));
        // The answer holds only the voice attachment. It is matched to the request by id, then
        // played.
        fragment.editorBridge.new JsInterface().onResult(id, voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("v-1", VoicePlayer.getInstance().getCurrentAttachment().getCid());
        // VoicePlayer is a single shared instance, so it is stopped here to keep this attachment
        // out of later tests.
        VoicePlayer.getInstance().stop();
    }

    @Test
    public void theExportButtonSavesTheNoteToTheCloudDisk() throws Exception {
        server.put("note.example/note/exportCloudDisk", "{\"result\":1,\"data\":{\"name\":\"Week 3.docx\",\"puid\":\"10001\"}}");
        NoteDetailFragment fragment = openNote(1, "{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));

        // Simulates the page's export button for cid n-1.
        fragment.editorBridge.new JsInterface().onClickBtn("BUTTON_EXPORT", "n-1");

        // The export request and the activity start that follows happen off the main thread, so
        // the test polls for up to 100 rounds, idling each time.
        Intent disk = null;
        for (int i = 0; i < 100 && disk == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            disk = shadowOf(fragment.getActivity()).getNextStartedActivity();
        }
        assertNotNull(disk);
        assertEquals(CloudFileListActivity.class.getName(), disk.getComponent().getClassName());
        StandInServer.Recorded export = server.request("note.example/note/exportCloudDisk");
        assertEquals("n-1", export.fields.get("cid"));
        // Checks the posted form fields: the note's cid and an export type of word.
        assertEquals("word", export.fields.get("type"));
    }

    @Test
    public void theRewardButtonOpensTheRewardPageForTheNote() throws Exception {
        NoteDetailFragment fragment = openNote(1, "{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"content\":\"Nice notes\"}");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));

        // Reward is a Button in the list, matched by its whole text.
        button(fragment.recyclerView, "Reward").performClick();

        Intent reward = shadowOf(fragment.getActivity()).getNextStartedActivity();
        WebViewerParams params = reward.getParcelableExtra("webViewerParams");
        assertEquals(ApiUrls.getRewardUrl(), params.getUrl());
        // The post data must begin with category 9, the note's cid as sid and inUid 2, which is
        // the createrId in the detail from open. Whatever follows res= is not pinned.
        assertTrue(params.getPostData().startsWith("category=9&sid=n-1&inUid=2&res="));
    }

    /** Opens the note n-1 as CLIENT_OPEN_NOTE_DETAIL does, with a page of the one reply out of pages. */
    private NoteDetailFragment openNote(int pages, String reply) {
        // allCount is pages*20-19, so the last page holds one reply: pages 1 gives 1, and pages 2
        // gives 21.
        return open("", "{\"allCount\":" + (pages * 20 - 19) + ",\"pageCount\":" + pages + ",\"list\":[" + reply + "]}", null);
    }

    /** Opens the note n-1 with more fields, its first page of replies and, for its author, their id. */
    private NoteDetailFragment open(String fields, String replies, String createrId) {
        // fields is spliced in right after the title, so a non-empty value must end with a comma.
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"cid\":\"n-1\",\"title\":\"Week 3\"," + fields
                + "\"content\":\"Read chapter two\",\"createrName\":\"Ann\",\"createrId\":\"2\",\"createrPuid\":\"2\"}}");
        server.put("note.example/note/replies", "{\"result\":1,\"data\":" + replies + "}");
        // With a null createrId the extra is still present, holding null. A uid marks the user as
        // the author.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1")
                .putExtra("createrId", createrId);
        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        // The fragment is looked up in android.R.id.content; the cast fails if any other fragment
        // is placed there.
        return (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Lets the screen work until a row of the list shows the text, for up to five seconds. */
    private static boolean waitFor(RecyclerView list, String text) throws InterruptedException {
        // Up to 100 rounds, each followed by a 50 ms sleep, which is about five seconds. Each
        // round idles the main looper and then lays the list out at 1080 by 5000 pixels so that
        // new rows are bound.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            if (shows(list, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The text view in view that shows the text, or null. */
    private static View find(View view, String text) {
        // Depth-first, first match in child order. It uses contains, not equals, so "likes" also
        // matches a longer label.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    /** The button in view whose text is the text, or null. */
    private static View button(View view, String text) {
        // Unlike find, it matches only Buttons and compares the whole text with equals.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
