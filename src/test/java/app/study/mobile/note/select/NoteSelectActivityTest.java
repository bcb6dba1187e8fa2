/*
 * Stores two notebooks and three notes for the signed-in user, then opens the note chooser from
 * each opener and plays its result back. Every opener starts the chooser for a result. The test
 * builds the chooser from that intent, ticks rows by their text and hands the result code and
 * intent back through receiveResult. The rows depend on the opener: the chat's note attachment
 * lists notebooks then notes, discussion and micro-course list notes only, and the topic's
 * notebook target lists notebooks only. Chat sends finish off the main thread, so they are awaited
 * on the conversation's last message.
 */
package app.study.mobile.note.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.json.JsonParser;
import app.core.study.note.data.NoteBookStore;
import app.note.db.NoteDbHelper;
import app.note.detail.NoteListFragment;

/**
 * The note chooser lists the user's saved notes (and notebooks where one may be chosen) and answers its openers:
 * the chat sends the notes, the topic editor attaches them, and the editor's notebook target opens the notebook.
 * Three notes in two notebooks: Cells and Genes in Biology, Rome in History.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSelectActivityTest {

    @Before
    public void storeThreeNotesInTwoNotebooks() {
        // Signing in first gives save() an account whose uid each note carries.
        AccountManager.getInstance().openLoginUrl(null);
        Context context = RuntimeEnvironment.getApplication();
        NoteBookStore.getInstance(context).save(book("b-1", "Biology"));
        NoteBookStore.getInstance(context).save(book("b-2", "History"));
        save("n-1", "Cells", "b-1");
        save("n-2", "Genes", "b-1");
        save("n-3", "Rome", "b-2");
    }

    @Test
    public void aNoteTickedInTheChatsNoteChooserIsSent() throws Exception {
        ChattingActivity chat = openChat("u-61");
        chat.onAttachmentItemClick(R.string.attach_note);
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(65317, opened.requestCode);
        NoteSelectActivity chooser = Robolectric.buildActivity(NoteSelectActivity.class, opened.intent).setup().get();
        // Notebooks come first, then notes, each group in the order it was saved.
        assertEquals("Biology History Cells Genes Rome", rows(chooser.listView));

        tick(chooser.listView, "Genes");
        chooser.confirmButton.performClick();
        shadowOf(chat).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        awaitAttachment("u-61", "Genes");
        // The conversation holds a single message, so the ticked note was sent exactly once.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("u-61").getAllMsgCount());
    }

    @Test
    public void theChatsNoteDiscussionAndMicroCourseSendTheNotesChosen() throws Exception {
        ChattingActivity chat = openChat("u-62");
        chat.onAttachmentItemClick(R.string.attach_note_discuss);
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        NoteSelectActivity chooser = Robolectric.buildActivity(NoteSelectActivity.class, opened.intent).setup().get();
        // Notebooks do not appear for the discussion opener.
        assertEquals("Cells Genes Rome", rows(chooser.listView));
        tick(chooser.listView, "Rome");
        // There is no confirm press here; the result handed back is whatever the tick left on the
        // chooser.
        shadowOf(chat).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        awaitAttachment("u-62", "Rome");

        // The same chat opens a second chooser, built as a new activity from its own intent.
        chat.onAttachmentItemClick(R.string.attach_microcourse);
        opened = shadowOf(chat).getNextStartedActivityForResult();
        chooser = Robolectric.buildActivity(NoteSelectActivity.class, opened.intent).setup().get();
        tick(chooser.listView, "Cells");
        chooser.confirmButton.performClick();
        shadowOf(chat).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        awaitAttachment("u-62", "Cells");
    }

    @Test
    public void twoNotesTickedForATopicBecomeItsAttachments() {
        CreateTopicActivity editor = openEditor(new Bundle());
        shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.etContent));
        editor.findViewById(R.id.btnOperaPanel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int note = 0;
        // The grid position of the note entry is looked up among the attach items, so the test
        // does not rely on the panel's order.
        while (editor.buildAttachItems().get(note).getNameRes() != R.string.attach_note) {
            note++;
        }
        ((GridView) editor.operationFragment.getView()).performItemClick(null, note, note);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CreateTopicActivity.REQUEST_NOTE_SELECT, opened.requestCode);
        NoteSelectActivity chooser = Robolectric.buildActivity(NoteSelectActivity.class, opened.intent).setup().get();

        tick(chooser.listView, "Cells");
        tick(chooser.listView, "Rome");
        chooser.confirmButton.performClick();
        shadowOf(editor).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // Both ticks become attachments in list order: Cells before Rome.
        assertEquals(2, editor.attachments.size());
        assertTrue(JsonParser.get().toJson(editor.attachments.get(0)).contains("\"title\":\"Cells\""));
        assertTrue(JsonParser.get().toJson(editor.attachments.get(1)).contains("\"title\":\"Rome\""));
    }

    @Test
    public void aNotebookPickedAsTheTopicsTargetOpensItsNotes() {
        Bundle args = new Bundle();
        // With this argument, tapping the title opens a popup menu whose first entry picks a
        // notebook.
        args.putInt("from", 11);
        CreateTopicActivity editor = openEditor(args);
        editor.findViewById(R.id.tvTitle).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("笔记本", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(888, opened.requestCode);
        NoteSelectActivity chooser = Robolectric.buildActivity(NoteSelectActivity.class, opened.intent).setup().get();
        assertEquals("Biology History", rows(chooser.listView));

        tick(chooser.listView, "History");
        // Picking a notebook finishes the editor and opens that notebook's note list in a
        // FragmentContainerActivity, with the notebook as the noteBook extra.
        shadowOf(editor).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertTrue(editor.isFinishing());
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(NoteListFragment.class.getName(), list.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("b-2", ((NoteBook) list.getParcelableExtra("noteBook")).getCid());
    }

    @Test
    public void theChatsChooserTakesAtMostTenNotes() {
        // Eight more notes make eleven notes in all, so the chooser shows 13 rows with the two
        // notebooks.
        for (int i = 4; i <= 11; i++) {
            save("n-" + i, "Note " + i, "b-1");
        }
        ChattingActivity chat = openChat("u-63");
        chat.onAttachmentItemClick(R.string.attach_note);
        NoteSelectActivity chooser = Robolectric.buildActivity(NoteSelectActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // Starting at 2 skips the two notebook rows and ticks all eleven notes. The eleventh is
        // refused with the toast, leaving 10 checked.
        for (int i = 2; i < chooser.listView.getCount(); i++) {
            chooser.listView.performItemClick(null, i, i);
        }

        assertEquals(10, chooser.listView.getCheckedItemCount());
        assertTrue(ShadowToast.showedToast("最多选择10个"));
    }

    private static NoteBook book(String cid, String name) {
        NoteBook book = new NoteBook();
        book.setCid(cid);
        book.setName(name);
        return book;
    }

    private static void save(String cid, String title, String notebookCid) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setNotebookCid(notebookCid);
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        NoteDbHelper.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
    }

    private static ChattingActivity openChat(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", uid).putExtra("showUsername", uid);
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // Idling runs the setup work the chat posted after it was created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The topic editor of group g1 as a page opens it, with the extra arguments. */
    private static CreateTopicActivity openEditor(Bundle args) {
        // Group g1 with board b1 is parsed from JSON and put into the caller's args under
        // groupInfo.
        args.putParcelable("groupInfo", JsonParser.get().fromJson("{\"id\":\"g1\",\"bbsid\":\"b1\",\"name\":\"Lab\",\"groupAuth\":{}}", Group.class));
        return Robolectric.buildActivity(CreateTopicActivity.class, new Intent().putExtra("args", args)).setup().get();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are joined with single spaces through each item's string form, and the
            // assertions compare that joined text.
            rows.append(i == 0 ? "" : " ").append(list.getItemAtPosition(i));
        }
        return rows.toString();
    }

    private static void tick(ListView list, String title) {
        // Every row whose item equals the title is clicked. A duplicated title would be ticked
        // twice, and a missing one not at all.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Waits for the send, which runs off the main thread, until the chat's last message holds the text. */
    private static void awaitAttachment(String uid, String text) throws InterruptedException {
        String attachment = "";
        // Polls up to 100 rounds of 20 ms, reading the latest message's "attachment" attribute.
        // The result is empty while no message exists yet.
        for (int i = 0; i < 100 && !attachment.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            EMMessage last = EMClient.getInstance().chatManager().getConversation(uid).getLastMessage();
            attachment = last == null ? "" : last.getStringAttribute("attachment", "");
        }
        assertTrue(attachment, attachment.contains(text));
    }
}
