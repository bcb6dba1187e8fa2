/*
 * Opens ShowNoteActivity on note n-1, served by a local StandInServer. It then reports a held
 * voice attachment through the editor bridge's JsInterface twice. The first time it chooses
 * forward, which must start ForwardActivity with the voice in its SourceData. The second time it
 * chooses save to cloud, which must start CloudChooseFolderActivity. That picker is then built and
 * its list polled until the server's folder appears. Finally the folder is clicked, and the test
 * checks the toast and the saveAttachment request's fldid and attachment fields.
 */
package app.attachment.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import app.note.detail.NoteDetailFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.forward.SourceData;
import server.StandInServer;

/**
 * A voice attachment held down in a note offers to forward it to a chat and to save it to the
 * cloud disk; saving puts it in the folder the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentForwarderTest {

    /**
     * The JSON the page script sends for a held attachment. Its objectId v-1 is what both the
     * forward and the save must carry.
     */
    private static final String VOICE = "{\"attachmentType\":26,\"att_voice\":{\"objectId\":\"v-1\",\"name\":\"talk.amr\"}}";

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
    public void aHeldAttachmentIsForwardedOrSavedToTheChosenFolder() throws Exception {
        // One canned reply per path: the note itself, a folder list holding one folder f-9, and a
        // plain success for the save.
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"cid\":\"n-1\",\"title\":\"Week 3\","
                + "\"content\":\"Read chapter two\",\"createrName\":\"Ann\",\"createrId\":\"2\"}}");
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f-9\",\"name\":\"Lectures\",\"isfile\":false}]}");
        server.put("disk.example/pan/saveAttachment", "{\"result\":true}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1");
        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        NoteDetailFragment note = (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        hold(note);
        click(toolbar(), activity.getString(R.string.forward_shard));
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData sent = forward.getParcelableExtra("sourceData");
        assertEquals("v-1", sent.getChatAttachment().getAtt_voice().getObjectId());

        // A fresh hold opens the popup again for the second choice.
        hold(note);
        click(toolbar(), activity.getString(R.string.save_to_cloud));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudChooseFolderActivity.class.getName(), picker.getComponent().getClassName());
        CloudChooseFolderActivity folders = Robolectric.buildActivity(CloudChooseFolderActivity.class, picker).setup().get();
        ListView list = (ListView) ((ViewGroup) folders.findViewById(android.R.id.content)).getChildAt(0);
        // Waits up to 5 s (100 × 50 ms) for at least two rows, then clicks position 1. The later
        // check that fldid is f-9 shows that this row is the folder from the server.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.performItemClick(null, 1, 1);
        // Polls the same way until the latest toast equals the expected text, then asserts it, so
        // a timeout fails showing the actual toast.
        for (int i = 0; i < 100 && !"已保存到云盘".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("已保存到云盘", ShadowToast.getTextOfLatestToast());
        StandInServer.Recorded saved = server.request("disk.example/pan/saveAttachment");
        assertEquals("pan/saveAttachment", saved.path);
        assertEquals("f-9", saved.fields.get("fldid"));
        // The check uses contains, not equals: the attachment field only has to hold v-1.
        assertTrue(saved.fields.get("attachment").contains("v-1"));
    }

    /** The note page reports the attachment held down, as its script does. */
    private static void hold(NoteDetailFragment note) {
        // Calls the bridge method the page script would call, with the voice JSON and 10 as its
        // second argument. Idling the looper five times lets posted work that posts more work also
        // run.
        note.editorBridge.new JsInterface().showiframeForward(VOICE, 10);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View toolbar() {
        // Takes the popup the last hold showed and fails at once if it isn't showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void click(View view, String text) {
        // Finds the view by its visible text rather than by id. When the text is absent it throws
        // an AssertionError naming the text, before any click or idle.
        View found = find(view, text);
        if (found == null) {
            throw new AssertionError("no " + text);
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search: a view is checked before its children, and the first match in child
        // order wins. It returns null when no TextView shows exactly that text.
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
