/*
 * Exercises TeacherInteractFragment publishing a question through the StandInServer. The host's
 * message bundle supplies the helper pass, and the answer typed into answer_et is sent with the
 * publish. The served data "Q7" must reach both the question-code view and the bundle handed to
 * the host's updateMessage. The test waits on that host callback, so the view is read only after
 * the answer has been handled. It then checks the exact query string the fragment built.
 */
package app.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The teacher publishes a question to the synced class and sees the code the server gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherInteractFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void publishShowsTheQuestionCodeAndTellsTheHost() throws Exception {
        // The served body has statu true and data "Q7", and that data string is expected back as
        // the question code.
        server.put("mobilelearn.example/sync/publishQuestion", "{\"statu\":true,\"data\":\"Q7\"}");
        final Bundle message = new Bundle();
        // The helper pass comes only from the host's message, and it is the first value in the
        // sent query.
        message.putString("helpPass", "123");
        final Bundle[] updated = new Bundle[1];
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TeacherInteractFragment fragment = new TeacherInteractFragment();
        fragment.setHost(new InteractPanel.InteractHost() {
            @Override
            public Bundle getMessage() {
                return message;
            }

            @Override
            public void updateMessage(Bundle data) {
                updated[0] = data;
            }

            @Override
            public void onNotesSelected(List selectedNotes) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((EditText) fragment.rootView.findViewById(R.id.answer_et)).setText("B");
        fragment.rootView.findViewById(R.id.publish_question).performClick();
        // Waits on the host callback, idling the main looper every 50 ms for at most about 5 s.
        for (int i = 0; i < 100 && updated[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Q7", ((TextView) fragment.rootView.findViewById(R.id.question_code_tv)).getText().toString());
        assertEquals("Q7", updated[0].getString("curQuestionCode"));
        assertEquals("B", updated[0].getString("curAnswer"));
        String query = null;
        // The last matching request wins. If none was recorded, query stays null and the final
        // assertEquals fails.
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("sync/publishQuestion")) {
                query = request.query;
            }
        }
        // The order is fixed: helpPass from the host, type 1, the typed answer B, then an empty
        // questionNo.
        assertEquals("helpPass=123&type=1&answer=B&questionNo=", query);
    }
}
