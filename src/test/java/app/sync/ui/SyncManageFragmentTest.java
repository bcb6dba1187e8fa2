/*
 * Checks SyncManageFragment against a StandInServer reached through the ApiUrls server property.
 * Pressing create must show the served synccode split at its underscore: the part before it is the
 * class code and the part after it is the helper pass. Pressing stop must then send a stop request
 * for that code. The first wait idles the main looper for the view update, and the second only
 * reads the server's recorded requests.
 */
package app.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The teacher opens a synced class, sees its code and helper pass, and stops it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManageFragmentTest {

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
    public void createShowsTheCodeAndStopReachesTheServer() throws Exception {
        server.put("mobilelearn.example/sync/create", "{\"data\":{\"synccode\":\"ABC_123\"}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SyncManageFragment fragment = new SyncManageFragment();
        // The fragment gets an empty arguments bundle rather than none.
        fragment.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.rootView.findViewById(R.id.create_sync_class).performClick();
        TextView code = fragment.rootView.findViewById(R.id.sync_code_tv);
        // Polls until the code view has text, sleeping 50 ms and idling the main looper each pass,
        // for at most about 5 s.
        for (int i = 0; i < 100 && code.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The served "ABC_123" shows as "ABC" here and as "123" in the helper pass view.
        assertEquals("ABC", code.getText().toString());
        assertEquals("123", ((TextView) fragment.rootView.findViewById(R.id.helper_pass)).getText().toString());

        fragment.rootView.findViewById(R.id.stop_sync_class).performClick();
        boolean stopped = false;
        // This loop does not idle the looper; it waits only for the request to reach the server.
        // `|=` keeps stopped true once any recorded request's path ends in sync/stop and its query
        // carries syncCode=ABC.
        for (int i = 0; i < 100 && !stopped; i++) {
            Thread.sleep(50);
            List<StandInServer.Recorded> requests = server.requests();
            for (StandInServer.Recorded request : requests) {
                stopped |= request.path.endsWith("sync/stop") && request.query.contains("syncCode=ABC");
            }
        }
        assertTrue(stopped);
    }
}
