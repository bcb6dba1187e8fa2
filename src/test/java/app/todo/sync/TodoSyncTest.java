package app.todo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.net.ApiUrls;
import app.note.upload.PrefUtils;
import server.StandInServer;

/**
 * The to-dos that the server holds are pulled into the local store, and a change made here
 * afterwards is pushed back with its pending work.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoSyncTest {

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
    public void pulledTodosAreStoredAndALocalChangeIsPushed() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        String todo = "{\"title\":\"Hand in the essay\",\"account\":\"u1\"}";
        // The to-do's content is a JSON string quoted inside the pulled object, and pull quotes
        // that whole object again as the answer's data.
        String pulled = "{\"todos\":[{\"id\":41,\"content\":" + JSONObject.quote(todo) + ",\"isDeleted\":0}],"
                + "\"labels\":[],\"pullTime\":1700}";
        pull(context, "u1", pulled);

        final ScheduleDao dao = ScheduleDao.getInstance(context);
        final ScheduleInfo stored = dao.findBySid(41);
        assertEquals("Hand in the essay", stored.getTitle());
        assertEquals(0, stored.getDoType());
        // The pull time 1700 is saved as text under account + "-SchedulePullFlag". "0" is only the
        // default, so it appears only if nothing was stored.
        assertEquals("1700", PrefUtils.getString(context, "u1-SchedulePullFlag", "0"));

        stored.setDonestate(1);
        ScheduleManager.getInstance(context).updateTodo(stored);
        // The push must carry doType 2 from the local row, and after the push the row reads 0
        // again (checked at the end).
        dao.setDoType(stored.getCid(), 2);
        // The answer's data lists server id 41 with this row's cid, tying the server record to the
        // local one.
        server.put("todo.service.example/interface/synchrodata/pushtodos",
                "{\"result\":1,\"data\":" + JSONObject.quote("[{\"id\":41,\"cId\":" + stored.getCid() + "}]") + "}");
        TodoSync.pushTodos(context, "u1", null);
        // Sync state 1 marks the row as pushed; waitFor fails the test if it is not reached within
        // about 5 s.
        waitFor(() -> dao.getSyncState(stored.getCid()) == 1);

        StandInServer.Recorded push = server.request("todo.service.example/interface/synchrodata/pushtodos");
        assertEquals("interface/synchrodata/pushtodos", push.path);
        assertTrue(push.query, push.query.contains("todo_enc=" + RequestSigner.sign(
                push.query.replaceAll(".*todo_time=(\\d+).*", "$1"), "u1")));
        // The body must hold the server id, doType 2 from setDoType and isFinished 1 from
        // setDonestate(1).
        assertTrue(push.body, push.body.contains("\"id\":41") && push.body.contains("\"doType\":2")
                && push.body.contains("\"isFinished\":1"));
        assertEquals(0, dao.findBySid(41).getDoType());
    }

    @Test
    public void aPullWithoutLabelsStillStoresItsTodosAndSucceeds() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        String todo = "{\"title\":\"Read chapter 2\",\"account\":\"u2\"}";
        String pulled = "{\"todos\":[{\"id\":42,\"content\":" + JSONObject.quote(todo) + ",\"isDeleted\":0}],"
                + "\"pullTime\":1800}";
        pull(context, "u2", pulled);

        assertEquals("Read chapter 2", ScheduleDao.getInstance(context).findBySid(42).getTitle());
    }

    /** Serves pulled as the pull's answer and waits until pullAll reports success. */
    private void pull(Context context, String account, String pulled) throws Exception {
        server.put("todo.service.example/interface/synchrodata/pulldata",
                "{\"result\":1,\"data\":" + JSONObject.quote(pulled) + "}");
        // The callback sets the flag that waitFor polls. onFailure leaves it false, so a failed
        // pull ends in waitFor's assertion.
        final boolean[] pulledDone = {false};
        TodoSync.pullAll(context, account, new SyncCallback() {
            @Override
            public void onSuccess() {
                pulledDone[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(() -> pulledDone[0]);
    }

    /**
     * Calls done up to 100 times, sleeping 50 ms and idling the main looper between calls, about 5
     * s at most. The final assertTrue makes a timeout fail the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
