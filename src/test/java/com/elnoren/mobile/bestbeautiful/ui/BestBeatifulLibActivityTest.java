package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.briralin.ui.LibsNewFragment;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The contest screen opens on its four tabs with the newest photos from the server; a photo opens in
 * the viewer, which pages through the list handed to the photo service; the ranking tab switches the
 * title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeatifulLibActivityTest {

    private StandInServer server;

    /**
     * A new server runs for each test, and the app reads its address from the server system
     * property.
     */
    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops so later tests in the same JVM are not
        // pointed at a dead address.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void opensOnTabsWithNewestPhotos() throws Exception {
        server.put("search.example/posters/new", "{\"result\":1,\"page\":1,\"pageCount\":1,\"total\":1,\"data\":["
                + "{\"id\":\"p1\",\"content\":\"Reading room\",\"schoolName\":\"North University\",\"goodSize\":3}]}");
        BestBeautifulLibImageService service = Robolectric.setupService(BestBeautifulLibImageService.class);
        // Registers the service's binder so that bindService for this component returns the
        // instance the test holds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BestBeautifulLibImageService.class), service.onBind(null));

        BestBeatifulLibActivity activity = Robolectric.setupActivity(BestBeatifulLibActivity.class);
        assertEquals(4, activity.contentFragment.tabGroup.getChildCount());
        assertEquals(4, activity.contentFragment.viewPager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_best_beautful), activity.titleText.getText().toString());
        LibsNewFragment newest = activity.contentFragment.bestFragment;
        GridView grid = newest.gridView;
        // Polls for up to 100 × 50 ms, about 5 s, idling the main looper each time so results
        // handed over from another thread are delivered.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getCount());

        // Clicks position 0 with item id 0 using a freshly made row view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibsNewFragment.SORT_NEWEST, opened.getStringExtra("from"));
        assertEquals(BestBeautifulLibImageActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer pages through the list the newest tab handed to the photo service.
        assertEquals("p1", service.binder.getLibs(LibsNewFragment.SORT_NEWEST).get(0).get("briraLinInfo").getId());
        // Scans every recorded request, so the newest list counts as fetched when any request for
        // posters/new asked for page 1.
        boolean firstPageAsked = false;
        for (StandInServer.Recorded request : server.requests()) {
            firstPageAsked |= request.path.endsWith("posters/new") && request.query.contains("page=1");
        }
        assertTrue(firstPageAsked);

        ((android.widget.RadioButton) activity.findViewById(R.id.rbtnRanking)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The ranking tab is page index 1.
        assertEquals(1, activity.currentPage);
    }
}
