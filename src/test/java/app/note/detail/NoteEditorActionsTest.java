/*
 * Drives the note editor, CreateNoteActivity with its NoteEditorFragment, from each way it is
 * opened and checks what reaches the local StandInServer. The ways are the page's WriteNoteClient,
 * the page's TeachPlanWriteClient, an edit handed over through NoteCache, and a plain intent. Each
 * test registers canned replies, builds the opening screen, captures the intent that screen starts
 * and opens the editor from it through open. The editor's questions to its page are answered
 * through answer, which resolves the newest pending callback on the editor bridge. Work that
 * finishes later is awaited by loops of short sleeps and main-looper idling, each capped at 100
 * rounds.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.core.study.note.data.NoteBookStore;
import app.jsbridge.handler.TeachPlanWriteClient;
import app.jsbridge.handler.WriteNoteClient;
import app.main.mobile.cache.NoteCache;
import app.mobile.main.common.AppConstants;
import app.net.ApiUrls;
import app.share.select.GroupSelectActivity;
import app.topic.editor.MessageForwarder;
import editor.EditorEvent;
import editor.webbridge.BaseFragment;
import server.StandInServer;

/**
 * The note editor (CreateNoteActivity) as the page's CLIENT_WRITE_NOTE_COMMON handler and note
 * detail's edit open it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorActionsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aNoteWrittenFromThePageIsPublishedToTheServer() throws Exception {
        // The notebook reply's cid nb-9 is later checked both on the fragment and inside the saved
        // note.
        server.put("note.example/notebook", "{\"result\":1,\"data\":{\"cid\":\"nb-9\",\"name\":\"Lectures\"}}");
        server.put("note.example/note/save", "{\"result\":1}");
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        WebAppViewerFragment web = page.fragment;
        // The client is built from the page activity and the fragment's web client, and setHost
        // ties it to the fragment before handle is called.
        WriteNoteClient client = new WriteNoteClient(page, web.getWebClient());
        client.setHost(web);
        // The page hands over a web page to go into the note.
        client.handle("{\"type\":1,\"quoteInfo\":\"[{\\\"attachmentType\\\":25,\\\"att_web\\\":{\\\"url\\\":\\\"https://web.example/leaf\\\"}}]\"}");
        // The editor is started for a result, possibly after async work, so this polls
        // getNextStartedActivityForResult for up to 100 rounds of 20 ms until an intent shows up.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(page).getNextStartedActivityForResult();
        }

        NoteEditorFragment fragment = open(started.intent);
        assertEquals("nb-9", fragment.notebook.getCid());
        // After performAction(1) the test answers the editor's questions in order, first with a
        // title and then with the body HTML, each going to the newest pending callback.
        fragment.editorFragment.performAction(1);
        answer(fragment.editorFragment, "Week 3");
        answer(fragment.editorFragment, "<p>Photosynthesis needs light.</p>");

        // request returns null while nothing has been recorded for the path, so the loop stops as
        // soon as a save arrives or after about two seconds.
        StandInServer.Recorded saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            saved = server.request("note.example/note/save");
        }
        // One form field named note carries the whole note, so the body text, the notebook cid and
        // the quoted web URL must all appear inside it.
        assertTrue(saved.fields.get("note").contains("Photosynthesis needs light."));
        assertTrue(saved.fields.get("note").contains("nb-9"));
        assertTrue(saved.fields.get("note").contains("https://web.example/leaf"));
    }

    @Test
    public void aTeachPlanOpenedFromThePageIsPublishedAndItsAnswerHandedBack() throws Exception {
        server.put("note.example/note/save", "{\"result\":1}");
        // The plan is published to its own teachPlan/time path, and the data string in this reply
        // is what the editor must hand back as its result.
        server.put("mobilelearn.example/teachPlan/time", "{\"result\":1,\"data\":\"plan-saved\"}");
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        TeachPlanWriteClient client = new TeachPlanWriteClient(page, page.fragment.getWebClient());
        // The intent is read right after handle with no wait, so this test relies on the editor
        // being started within handle itself.
        client.handle("{\"courseId\":\"c7\",\"uuid\":\"tp-1\",\"title\":\"Cells\",\"content\":\"<p>Draft</p>\"}");

        NoteEditorFragment fragment = open(shadowOf(page).getNextStartedActivityForResult().intent);
        // The plan's uuid becomes the note's cid, and the editor is in lesson plan mode.
        assertTrue(fragment.isLessonPlanMode);
        assertEquals("tp-1", fragment.note.getCid());
        fragment.editorFragment.performAction(1);
        answer(fragment.editorFragment, "Cells");
        answer(fragment.editorFragment, "<p>Cells divide.</p>");
        StandInServer.Recorded published = null;
        for (int i = 0; i < 100 && published == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            published = server.request("mobilelearn.example/teachPlan/time");
        }
        // Unlike a plain note, the plan is published as separate form fields, uuid and content.
        assertEquals("tp-1", published.fields.get("uuid"));
        assertTrue(published.fields.get("content").contains("Cells divide."));
        // The result intent is read once the activity is finishing, so the loop waits for that for
        // up to about two seconds.
        for (int i = 0; i < 100 && !fragment.getActivity().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The data string from the teachPlan/time reply comes back to the page as the data extra
        // of the result.
        assertEquals("plan-saved", shadowOf(fragment.getActivity()).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void noteDetailsEditOpensTheNoteAndSavesItsChangeAndReminder() throws Exception {
        server.put("note.example/note/save", "{\"result\":1}");
        Note note = new Note();
        note.setCid("n-42");
        note.setTitle("Week 5");
        // The note carries a reminder not yet registered.
        Attachment reminder = new Gson().fromJson("{\"attachmentType\":27,\"att_remind\":{\"remindBean\":{}}}", Attachment.class);
        // Collections.singletonList is fixed-size, so it is copied into an ArrayList to give the
        // note a list that can be changed.
        note.setAttachment(new ArrayList<>(Collections.singletonList(reminder)));
        // As note detail's openEditNote hands the note over.
        NoteCache.getInstance().put("note", note);
        // editMode true with editPos 0 makes the editor take the cached note as an existing one,
        // so it keeps the cid n-42 and holds the title in oldNote.
        NoteEditorFragment fragment = open(new Intent().putExtra("editMode", true).putExtra("editPos", 0));

        assertTrue(fragment.isEditExisting);
        assertEquals("n-42", fragment.note.getCid());
        assertEquals("Week 5", fragment.oldNote.getTitle());

        fragment.editorFragment.performAction(1);
        answer(fragment.editorFragment, "Week 5");
        answer(fragment.editorFragment, "<p>Now with a diagram.</p>");
        StandInServer.Recorded saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            saved = server.request("note.example/note/save");
        }
        assertTrue(saved.fields.get("note").contains("n-42"));
        assertTrue(saved.fields.get("note").contains("Now with a diagram."));
        // The very reminder object put into the note is checked, so saving must have written a
        // non-zero remindId into it.
        assertTrue(reminder.getAtt_remind().getRemindId() != 0);
    }

    @Test
    public void aVoiceAttachmentOfTheNoteIsUploadedToTheServer() throws Exception {
        server.put("disk.example/upload", "{\"result\":1,\"data\":{\"objectId\":\"obj-7\"}}");
        // A small real file gives the upload something to read; the three bytes are never checked.
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(file.getPath());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        // A plain intent opens the editor for a new note, and no server reply is needed before the
        // upload.
        NoteEditorFragment fragment = open(new Intent());

        // The editor page hands the attachment on for its upload.
        fragment.editorFragment.handleReupload(attachment);
        // idleFor moves the main looper clock on by 100 ms each round, so callbacks posted with a
        // delay also run; the loop ends once objectId2 is set.
        for (int i = 0; i < 100 && voice.getObjectId2() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("obj-7", voice.getObjectId2());
        // The file reaches the server as a part named file, and the objectId in the reply ends up
        // in objectId2.
        assertTrue(server.request("disk.example/upload").files.containsKey("file"));
    }

    @Test
    public void theFolderPopupPutsTheNoteInALatestNotebookOrForwardsItToAGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NoteBook lectures = new NoteBook();
        lectures.setCid("nb-3");
        lectures.setName("Lectures");
        // The notebook is saved locally and recorded with MessageForwarder, so it is the first
        // entry in the popup's history list clicked below.
        NoteBookStore.getInstance(context).save(lectures);
        new MessageForwarder().record(context, lectures);
        // Opening from the note home makes the title view the trigger of the folder popup; its
        // listener is set later, hence the wait for hasOnClickListeners.
        NoteEditorFragment fragment = open(new Intent().putExtra(AppConstants.KEY_FROM, AppConstants.FROM_NOTE_HOME));
        for (int i = 0; i < 100 && !fragment.titleView.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        fragment.titleView.performClick();
        ViewGroup history = ShadowDialog.getLatestDialog().findViewById(R.id.ll_folder_history);
        // Picking the first history entry moves the note into that notebook and shows the
        // notebook's name in the title view.
        history.getChildAt(0).performClick();
        assertEquals("nb-3", fragment.notebook.getCid());
        assertEquals("Lectures", fragment.titleView.getText().toString());

        fragment.titleView.performClick();
        // The popup's forward entry starts GroupSelectActivity to choose a group.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_folder_forward).performClick();
        Intent picker = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(GroupSelectActivity.class.getName(), picker.getComponent().getClassName());
        // Registered only now because the group list is requested when the picker screen is built
        // on the next line.
        server.put("learn.example/group/myGroups", "{\"result\":1,\"data\":[{\"id\":\"g5\",\"bbsid\":\"b5\",\"name\":\"Biology\"}]}");
        GroupSelectActivity groupPicker = Robolectric.buildActivity(GroupSelectActivity.class, picker).setup().get();
        // The picker's views are reached by position: the content root's first child is the group
        // list, and its second child is the button clicked to confirm.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) groupPicker.findViewById(android.R.id.content)).getChildAt(0);
        ListView groups = (ListView) pickerRoot.getChildAt(0);
        for (int i = 0; i < 100 && groups.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        groups.setItemChecked(0, true);
        pickerRoot.getChildAt(1).performClick();
        // Confirming records the chosen group as a forward target for the account, so the first
        // one loaded is now Biology, and the note editor finishes.
        assertEquals("Biology", new MessageForwarder().load(context, AccountManager.getInstance().getAccount()).get(0).getName());
        assertTrue(fragment.getActivity().isFinishing());

        // The note goes to the group as a new topic with the note attached.
        Intent topicEditor = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateTopicActivityNew.class.getName(), topicEditor.getComponent().getClassName());
        server.put("learn.example/topic/add", "{\"result\":1}");
        // The topic editor is built from the intent the note editor started before finishing, and
        // its publish button posts the topic.
        CreateTopicActivityNew topic = Robolectric.buildActivity(CreateTopicActivityNew.class, topicEditor).setup().get();
        topic.publishButton.performClick();
        StandInServer.Recorded added = null;
        for (int i = 0; i < 100 && added == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            added = server.request("learn.example/topic/add");
        }
        // The new topic's attachment field carries the note's cid, which ties the topic to this
        // note.
        assertTrue(added.fields.get("attachment").contains(fragment.note.getCid()));
    }

    private static NoteEditorFragment open(Intent intent) {
        // setup takes the activity through its start lifecycle, and the idle runs what it posted
        // before the fragment is looked up at android.R.id.content.
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Hands the value back to the editor's latest question, as the editor page does. */
    private static void answer(BaseFragment editor, String value) {
        // pendingCallbacks holds the editor's open questions in order and only the newest is
        // answered, so answers must follow the order of the questions; with an empty list the
        // index is -1 and the lookup fails.
        EditorEvent event = editor.editorBridge.pendingCallbacks.get(editor.editorBridge.pendingCallbacks.size() - 1);
        // JsInterface is an inner class of the bridge, so it is created on that instance; onResult
        // with the event's id is the way the page's answer comes back.
        editor.editorBridge.new JsInterface().onResult(event.getId(), value);
        // Moves the looper on by 20 ms so that the editor reacts, including posts delayed up to
        // that long, before the next answer is given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
