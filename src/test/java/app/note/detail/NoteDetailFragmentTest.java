/*
 * Robolectric tests open note n-1 in ShowNoteActivity against a local HTTP server and check its
 * loading, replies, praise, image viewer, picture editing, rich-text saving and deletion. Before
 * each test the server address is published through ApiUrls.SERVER_PROPERTY and the account
 * manager's openLoginUrl is called with null. openNote registers the detail and replies answers,
 * builds the activity and returns the NoteDetailFragment held in the content frame. Results are
 * awaited by polling the main looper with 50 ms sleeps; waitFor lays the list out at a fixed size
 * so its rows bind, and find walks the view tree for text.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.base.cache.ImageCacheUtils;
import app.dao.NoteImageDao;
import app.net.ApiUrls;
import app.note.db.NoteDbHelper;
import app.note.event.NoteInfoEvent;
import server.StandInServer;

/**
 * A note opened as CLIENT_OPEN_NOTE_DETAIL and the note lists open it (ShowNoteActivity with its
 * noteId) is loaded from the note server and shows its text and its replies; a reply written in the
 * reply panel is posted to the server and listed under the note, and the praise button praises it.
 * The note's web page reaches the screen through HtmlEditorBridge; its pictures edited in the image
 * viewer replace those of a rich-text note, which is saved with the page's content; the more menu
 * deletes the note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailFragmentTest {

    /**
     * The server for the current test; answers are registered by host and path, and the latest
     * request for a path can be read back with its query and form fields.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // stopServer does not log out, so this login call is the only account step made around
        // each test.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theNoteFromTheServerShowsWithItsReplies() throws Exception {
        NoteDetailFragment fragment = openNote();

        // The note body and its reply both show as rows of the one recycler list; "1 replies" is
        // expected with the single reply in the answer.
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));
        assertTrue(waitFor(fragment.recyclerView, "1 replies"));
        assertEquals("n-1", fragment.noteInfo.getCid());
        // On the first load the detail request carries cid as its only query field.
        assertEquals("cid=n-1", server.request("note.example/note/detail").query);
    }

    @Test
    public void aReplySentFromThePanelIsPostedAndListed() throws Exception {
        // The add answer returns the new reply, whose content is expected to show in the list.
        server.put("note.example/note/reply/add", "{\"result\":1,\"data\":{\"id\":9,\"parent_id\":-1,"
                + "\"creater_id\":10001,\"creater_name\":\"Test User\",\"content\":\"Thanks Ann\"}}");
        NoteDetailFragment fragment = openNote();
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));

        // Tapping replyInput opens the reply panel in fragmentContainer; idling lets it attach
        // before its input and submit button are looked up inside the container.
        fragment.replyInput.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) fragment.fragmentContainer.findViewById(R.id.reply_input)).setText("Thanks Ann");
        fragment.fragmentContainer.findViewById(R.id.btnSubmit).performClick();

        assertTrue(waitFor(fragment.recyclerView, "Thanks Ann"));
        StandInServer.Recorded posted = server.request("note.example/note/reply/add");
        // The reply is sent as a form, and fields holds its body fields, here content and noteCid.
        assertEquals("Thanks Ann", posted.fields.get("content"));
        assertEquals("n-1", posted.fields.get("noteCid"));
        // After the reply is posted, the panel container is expected to be hidden.
        assertEquals(View.GONE, fragment.fragmentContainer.getVisibility());
    }

    @Test
    public void thePraiseButtonPraisesTheNoteOnTheServer() throws Exception {
        server.put("note.example/note/praise", "{\"result\":1}");
        NoteDetailFragment fragment = openNote();
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));

        fragment.praiseButton.performClick();

        // Only sleeps, without idling the looper, until the server has recorded the praise
        // request, for up to five seconds.
        for (int i = 0; i < 100 && server.request("note.example/note/praise") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("cid=n-1", server.request("note.example/note/praise").query);
        assertEquals("1", fragment.praiseButton.getText().toString());
        assertEquals(1, fragment.noteInfo.getIsPraise());
    }

    @Test
    public void anImageTappedInTheNotePageOpensTheImageViewer() throws Exception {
        NoteDetailFragment fragment = openNote();
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));

        // JsInterface is an inner class of the bridge, so one is created from the fragment's
        // editorBridge and called the way the page's script calls it; index 1 picks the second
        // URL.
        fragment.editorBridge.new JsInterface().onImageClick(new String[]{"https://img.example/a.jpg",
                "https://img.example/b.jpg"}, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent viewer = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Bundle args = viewer.getBundleExtra("args");
        // The viewer gets the tapped index as offset and every URL as a TopicImage in page order.
        assertEquals(1, args.getInt("offset"));
        assertEquals("https://img.example/b.jpg",
                ((TopicImage) args.getParcelableArrayList("imageItemList").get(1)).getImgUrl());
    }

    @Test
    public void aRichNoteOpenedOnlineLoadsTheEditorPage() throws Exception {
        // The extra fields mark the note as rich text with rtf content; such a note is expected to
        // load the editor URL into webView, polled for up to five seconds.
        NoteDetailFragment fragment = openNote(",\"isRtf\":1,\"rtf_content\":\"<p>Read chapter two</p>\"");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));
        for (int i = 0; i < 100 && shadowOf(fragment.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ApiUrls.getNoteEditorUrl(), shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void picturesEditedInTheViewerShowEditedInTheNote() throws Exception {
        NoteDetailFragment fragment = openNote(",\"isRtf\":1,\"rtf_content\":\"<p>Read chapter two</p>\"");
        assertTrue(waitFor(fragment.recyclerView, "Read chapter two"));
        String[] urls = {"https://img.example/a.jpg", "https://img.example/b.jpg", "https://img.example/c.jpg"};
        for (String url : urls) {
            // A small 4 by 2 JPEG is written to the cache path of each URL, so the viewer and the
            // editor find a local file for every picture.
            try (FileOutputStream out = new FileOutputStream(ImageCacheUtils.getCachePath(url))) {
                Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        fragment.editorBridge.new JsInterface().onImageClick(urls, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup().get();

        // The first and the last picture are turned and saved; the middle one's edit is cancelled.
        String[] saved = new String[3];
        // For each page: select it, idle so its fragment view exists, tap Edit, build
        // EditImageActivity from the recorded intent, and hand the editor's result back to the
        // viewer as its activity result.
        for (int page = 0; page < 3; page++) {
            viewer.viewPager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            find(viewer.fragments.get(page).getView(), "Edit").performClick();
            Intent edit = shadowOf(viewer).getNextStartedActivity();
            EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
            // The middle page is left without rotate and save, and its TopicImage is then expected
            // to carry no local path.
            if (page != 1) {
                editor.rotateButton.performClick();
                editor.saveButton.performClick();
            }
            shadowOf(viewer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // The local path is read from the page fragment's arguments after the result has been
            // handled.
            saved[page] = ((TopicImage) viewer.fragments.get(page).getArguments().getParcelable("imageItem")).getLocalPath();
        }
        assertEquals(null, saved[1]);
        // Leaving the viewer sets its result, which is handed to the note's activity as the result
        // of the request that opened the viewer.
        viewer.onBackPressed();
        shadowOf(fragment.getActivity()).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        // Only the two saved pictures are listed, each with its place in the original list, so
        // saved[position] must equal its path, the file must exist, and NoteImageDao must hold a
        // row for it.
        List<TopicImage> edited = (List<TopicImage>) shadowOf(viewer).getResultIntent().getSerializableExtra("editImageList");
        assertEquals(2, edited.size());
        for (TopicImage image : edited) {
            assertEquals(saved[image.getPosition()], image.getLocalPath());
            assertTrue(new File(image.getLocalPath()).exists());
            assertNotNull(NoteImageDao.getInstance(fragment.getContext()).findByLocalPath(image.getLocalPath()));
        }

        // The page answers getAllData with the pictures' new codes; the note is saved and announced.
        String asked = shadowOf(fragment.editorBridge.webView).getLastEvaluatedJavascript();
        // The fragment is expected to ask the page for getAllData; the first quoted argument of
        // that script is the key passed back to onResults below.
        assertTrue(asked, asked.endsWith("',zss_editor.getAllData())"));
        // The page's answer is built by hand: each edited picture appears as the code NoteImageDao
        // gave it, and the middle one keeps its URL.
        String page = "<img src='" + code(fragment, saved[0]) + "'><img src='" + urls[1] + "'><img src='" + code(fragment, saved[2]) + "'>";
        Saved events = new Saved();
        EventBus.getDefault().register(events);
        // onResults receives the key, the title, the page as content and the page wrapped in a
        // paragraph as full content; idling 10 ms lets the posted save and the event run.
        fragment.editorBridge.new JsInterface().onResults(asked.split("'")[1], "Week 3", page, "", "", "<p>" + page + "</p>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        EventBus.getDefault().unregister(events);
        Note note = NoteDbHelper.getInstance(fragment.getContext()).getNote("n-1");
        // The note saved locally has edit status 1, and its content and editor data hold the
        // answered page.
        assertEquals(1, note.getEditStatus());
        assertEquals("<p>" + page + "</p>", note.getContent());
        assertEquals("<p>" + page + "</p>", note.getEditorData().getNoteContent());
        assertEquals(page, note.getEditorData().getContent());
        // The event subscriber is expected to have received the note n-1.
        assertEquals("n-1", events.info.getCid());

        // Opening the viewer again and leaving it without an edit changes nothing.
        fragment.editorBridge.new JsInterface().onImageClick(urls, 0);
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup().get();
        viewer.onBackPressed();
        shadowOf(fragment.getActivity()).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The last evaluated script is still the earlier one, so no new getAllData was asked for,
        // and the stored content is unchanged.
        assertEquals(asked, shadowOf(fragment.editorBridge.webView).getLastEvaluatedJavascript());
        assertEquals(page, NoteDbHelper.getInstance(fragment.getContext()).getNote("n-1").getEditorData().getContent());
    }

    /** Keeps the note of the NoteInfoEvent posted. */
    public static class Saved {
        /**
         * The note of the latest event, null until one is posted.
         */
        NoteInfo info;

        /**
         * With no thread mode given, EventBus calls this on the thread that posts the event.
         */
        @Subscribe
        public void onEvent(NoteInfoEvent event) {
            info = event.getNoteInfo();
        }
    }

    /** The code the note gave the edited picture at localPath. */
    private static String code(NoteDetailFragment fragment, String localPath) {
        return NoteImageDao.getInstance(fragment.getContext()).findByLocalPath(localPath).getCode();
    }

    @Test
    public void theMoreMenuDeletesTheNoteOnTheServer() throws Exception {
        // The delete answer has result 1 with an empty data string.
        server.put("note.example/note/delete", "{\"result\":1,\"data\":\"\"}");
        NoteDetailFragment fragment = openNote();
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));
        Activity activity = fragment.getActivity();

        // actionView opens a popup; the entry with the given text is found in its content, then
        // the button with the comment_delete text in the confirm dialog.
        fragment.actionView.performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.comment_delete)).performClick();

        // Waits up to five seconds for the activity to finish; its result intent is expected to
        // carry noteCid n-1.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("n-1", shadowOf(activity).getResultIntent().getStringExtra("noteCid"));
        StandInServer.Recorded delete = server.request("note.example/note/delete");
        // The delete is sent as a form with the note's cid.
        assertEquals("n-1", delete.fields.get("cid"));
    }

    @Test
    public void aNoteReloadedAfterAReplyTapAsksForTheSameNote() throws Exception {
        NoteDetailFragment fragment = openNote();
        assertTrue(waitFor(fragment.recyclerView, "Nice notes"));

        // Tapping the reply row and then setting ClassCastScreenManager's status to 0 is expected
        // to reload the note.
        find(fragment.recyclerView, "Nice notes").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClassCastScreenManager.getInstance().setStatus(0);

        // The loop watches the latest detail request until its query contains maxW; the reload is
        // expected to add maxW=1080 after the cid.
        for (int i = 0; i < 100 && !server.request("note.example/note/detail").query.contains("maxW"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("cid=n-1&maxW=1080", server.request("note.example/note/detail").query);
    }

    @Test
    public void aDetailAnswerWithoutDataShowsTheLoadFailed() throws Exception {
        // The answer has result 1 but no data; no replies answer is registered, and the
        // load-failed toast with the given text is expected.
        server.put("note.example/note/detail", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1");
        Robolectric.buildActivity(ShowNoteActivity.class, intent).setup();

        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("笔记正文加载失败了", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the note n-1 as CLIENT_OPEN_NOTE_DETAIL does, with one reply on the server. */
    private NoteDetailFragment openNote() {
        return openNote("");
    }

    /** Opens the note n-1 with the further fields of its detail. */
    private NoteDetailFragment openNote(String fields) {
        // fields is inserted just before the closing braces of data, so any extra fields must
        // begin with a comma.
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"cid\":\"n-1\",\"title\":\"Week 3\","
                + "\"content\":\"Read chapter two\",\"createrName\":\"Ann\",\"createrId\":\"2\",\"createrPuid\":\"2\"" + fields + "}}");
        server.put("note.example/note/replies", "{\"result\":1,\"data\":{\"allCount\":1,\"pageCount\":1,"
                + "\"list\":[{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"creater_name\":\"Bob\",\"content\":\"Nice notes\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1");
        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        // The fragment is found in android.R.id.content of the activity built from an intent
        // carrying noteId n-1.
        return (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Lets the screen work until a row of the list shows the text, for up to five seconds. */
    private static boolean waitFor(RecyclerView list, String text) throws InterruptedException {
        // Each round idles, then measures and lays out the list at exactly 1080 by 5000 so its
        // rows bind, and checks for the text. After 100 rounds of 50 ms (about five seconds) it
        // returns false, which fails the caller's assertTrue.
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

    /** Whether a row of the list shows the text. */
    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The text view in view that shows the text, or null. */
    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView, buttons included, whose text
        // contains the given text as a substring, so a longer text that includes it also matches.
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
}
