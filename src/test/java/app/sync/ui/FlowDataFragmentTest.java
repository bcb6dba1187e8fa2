/*
 * Drives FlowDataFragment against a StandInServer on a free port, whose URL reaches the app
 * through the ApiUrls server property. The test serves one flow-data item and adds the fragment to
 * a bare FragmentActivity. A hand-written host records what the fragment passes back, and the test
 * idles the main looper until the host's updateMessage is called. The list is then measured and
 * laid out, and checking its single row must hand the host exactly one selected note.
 */
package app.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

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
 * The feed of the synced class loads its items from the server, and checking one hands its note
 * to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDataFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // start(0) takes any free port. The property set next is JVM-wide, so stopServer must
        // clear it before the server stops.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void feedShowsTheItemsAndHandsOnTheCheckedNote() throws Exception {
        server.put("mobilelearn.example/sync/flowData", "{\"data\":[{\"data\":{\"content\":\"First note\"}}]}");
        final Bundle message = new Bundle();
        message.putString("codeStr", "ABC");
        // One-element arrays let the anonymous host store values that the test body reads after
        // the callbacks have run.
        final Bundle[] updated = new Bundle[1];
        final List[] selected = new List[1];
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowDataFragment fragment = new FlowDataFragment();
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
                selected[0] = selectedNotes;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The answer arrives asynchronously, so each pass sleeps 50 ms and runs the tasks posted
        // to the main looper, for at most 100 passes, about 5 s. If updateMessage never comes,
        // updated[0] stays null and the next line throws.
        for (int i = 0; i < 100 && updated[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The one item in the served data list moves the offset to 1.
        assertEquals(1, updated[0].getInt("flowDataOffset"));
        RecyclerView list = fragment.listView.getRecyclerView();
        // The list is measured and laid out by hand at 1000 by 1000 pixels, so its rows exist as
        // child views before getChildAt(0) is read.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        CheckBox row = (CheckBox) list.getChildAt(0);
        assertEquals("First note", row.getText().toString());

        row.performClick();
        assertEquals(1, selected[0].size());
        fragment.setUserVisibleHint(false);
    }
}
