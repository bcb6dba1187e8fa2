package com.selnevio.recordereditor.activity.syncClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The live sync session: a chosen note item is broadcast to the class of the sync code, and the
 * ticked slides come back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSessionActivitiesTest {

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
    public void chosenItemIsBroadcastWithTheSyncCode() throws Exception {
        server.put("mobilelearn.example/sync/upload", "{\"result\":1}");
        ArrayList<VoiceNoteItem> items = new ArrayList<>();
        items.add(item("intro", VoiceNoteItem.Type.TEXT));
        items.add(item("board.png", VoiceNoteItem.Type.IMAGE));
        // The screen reads its items from the "sourceList" extra and the class code from
        // "syncCode".
        Intent intent = new Intent().putParcelableArrayListExtra("sourceList", items).putExtra("syncCode", "S42");
        GridSourceActivity activity = Robolectric.buildActivity(GridSourceActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric runs no layout pass by itself; measuring and laying out at 480 by 800
        // creates the view holders that the clicks below need.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Of the text item and the image item only one row is listed; the upload later names
        // "board.png", so that row is the image.
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.top_menu_ok).performClick();
        // The activity finishes only after the upload has been handled, so the wait polls
        // isFinishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        StandInServer.Recorded sent = server.request("mobilelearn.example/sync/upload");
        // The upload is a form post whose "syncCode" field carries the code from the intent and
        // whose "data" field names the chosen file.
        assertEquals("S42", sent.fields.get("syncCode"));
        assertTrue(sent.fields.get("data").contains("board.png"));
    }

    @Test
    public void tickedSlidesComeBack() throws Exception {
        server.put("mobilelearn.example/sync/pptList", "{\"infos\":[{\"title\":\"Slide 1\"},{\"title\":\"Slide 2\"}]}");
        Intent intent = new Intent().putExtra("syncCode", "S42");
        PptListActivity activity = Robolectric.buildActivity(PptListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter stays empty until the pptList reply has been posted back, so layout is done
        // only after it fills.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is the second slide, so the result must hold "Slide 2" alone.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.top_menu_ok).performClick();

        // No wait here: the result is set as soon as OK is clicked.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PptItem> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selected_ppts");
        assertEquals(1, chosen.size());
        assertEquals("Slide 2", chosen.get(0).getTitle());
    }

    /**
     * Builds an item with only its file name and type set, which is all these screens are checked
     * on.
     */
    private static VoiceNoteItem item(String name, VoiceNoteItem.Type type) {
        VoiceNoteItem item = new VoiceNoteItem();
        item.setFileName(name);
        item.setFileType(type);
        return item;
    }
}
