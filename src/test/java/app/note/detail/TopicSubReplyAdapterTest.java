/*
 * Checks how an answer to a reply shows in the note screen and what it leads to: reporting it from
 * a long-press popup, and opening people's pages from its names. openNote registers a note and a
 * reply list in which Bob's reply 7 is answered by Cy's answer 8, then builds ShowNoteActivity for
 * n-1. findAnswer polls and lays out the RecyclerView until a text view starting with the answer's
 * text exists, and find walks the view tree to locate it. Setup and teardown wire the
 * StandInServer into ApiUrls and log in.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A note's reply and the answer to it show in the note screen, the answer as "name reply target：
 * text"; a long press on someone else's answer offers Report, which opens the report screen for it, and the report
 * reaches the server. A tap on the answerer's name or on the "reply to" name opens that person's page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSubReplyAdapterTest {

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
    public void anAnswerToAReplyShowsAndCanBeReported() throws Exception {
        NoteDetailFragment fragment = openNote();
        ShowNoteActivity activity = (ShowNoteActivity) fragment.getActivity();
        TextView answer = findAnswer(fragment);
        assertNotNull(answer);

        // The long press opens the fragment's popup; its entries sit in llItems, Report is the
        // last, and each entry's button has the id btn1.
        answer.performLongClick();
        ViewGroup items = fragment.popupWindow.getContentView().findViewById(R.id.llItems);
        Button report = (Button) items.getChildAt(items.getChildCount() - 1).findViewById(R.id.btn1);
        assertEquals("Report", report.getText().toString());
        report.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupReportActivity.class.getName(), opened.getComponent().getClassName());
        // The report screen gets the answer's id 8, not the reply's 7, as sourceId inside the args
        // bundle.
        assertEquals(8L, opened.getBundleExtra("args").getLong("sourceId"));

        // The report goes to the server with the reason picked.
        server.put("learn.example/group/report", "{\"result\":1}");
        GroupReportActivity reportScreen = Robolectric.buildActivity(GroupReportActivity.class, opened).setup().get();
        // RadioGroup.check selects by view id, and the recorded reason shows that id 1 stands for
        // REASONS[0].
        reportScreen.reasonGroup.check(1);
        reportScreen.submitButton.performClick();
        // The screen is expected to finish after submitting, so the loop waits for isFinishing, up
        // to about two seconds, before reading the recorded request.
        for (int i = 0; i < 100 && !reportScreen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer.Recorded sent = server.request("learn.example/group/report");
        // In the form fields sourceId travels as the string "8".
        assertEquals("8", sent.fields.get("sourceId"));
        assertEquals(GroupReportActivity.REASONS[0], sent.fields.get("reason"));
    }

    @Test
    public void theNamesInAnAnswerOpenTheirPersonsPage() throws Exception {
        NoteDetailFragment fragment = openNote();
        TextView answer = findAnswer(fragment);
        Spanned text = (Spanned) answer.getText();
        // Each pair holds a name in the answer and the puid its page must open with: Cy's own
        // createrPuid 4 and Bob's replyToPuid 3.
        for (String[] person : new String[][]{{"Cy", "4"}, {"Bob", "3"}}) {
            // indexOf finds the first occurrence; in "Cy Reply Bob：Agreed" Cy starts at 0 and Bob
            // first appears as the reply target at 9.
            int at = text.toString().indexOf(person[0]);
            // The first ClickableSpan covering the name's first character is invoked directly with
            // the answer view.
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(answer);
            Intent page = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals(ValidateFriendActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(person[1], page.getStringExtra("puid"));
        }
    }

    /** Opens the note n-1 whose reply by Bob is answered by Cy. */
    private NoteDetailFragment openNote() {
        server.put("note.example/note/detail", "{\"result\":1,\"data\":{\"cid\":\"n-1\",\"title\":\"Week 3\","
                + "\"content\":\"Read chapter two\",\"createrName\":\"Ann\",\"createrId\":\"2\",\"createrPuid\":\"2\"}}");
        // second_data nests the answers under reply 7: answer 8 has parent_id 7 and a replyTo
        // naming Bob, which is why the list shows "Cy Reply Bob：Agreed".
        server.put("note.example/note/replies", "{\"result\":1,\"data\":{\"allCount\":2,\"pageCount\":1,"
                + "\"list\":[{\"id\":7,\"parent_id\":-1,\"creater_id\":3,\"creater_name\":\"Bob\",\"content\":\"Nice notes\","
                + "\"second_data\":[{\"id\":8,\"parent_id\":7,\"creater_id\":4,\"createrPuid\":4,\"creater_name\":\"Cy\","
                + "\"content\":\"Agreed\",\"replyTo\":{\"replyToName\":\"Bob\",\"replyToUid\":3,\"replyToPuid\":3}}]}]}}");
        // Only noteId is passed; the note's detail and replies are served from the two paths
        // registered above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n-1");
        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        return (NoteDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Cy's answer as the list shows it, waited for up to five seconds. */
    private static TextView findAnswer(NoteDetailFragment fragment) throws InterruptedException {
        TextView answer = null;
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = fragment.recyclerView;
            // RecyclerView creates row views only during layout, so the list is measured and laid
            // out at a fixed 1080 by 5000 each round, or find would see no rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            // The colon in the text is the full-width one, and the match must use the same
            // character.
            answer = find(list, "Cy Reply Bob：Agreed");
        }
        return answer;
    }

    /** The text view of the list whose text starts with the text. */
    private static TextView find(View view, String text) {
        // Depth-first, a view before its children and children in index order; the first match is
        // returned, and null if nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
