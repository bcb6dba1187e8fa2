/*
 * Tests the photo search of BestBeatifulLibSearchActivity against a local server. Each test types
 * a keyword, fires the IME search action, and polls the result fragment's grid until its adapter
 * reaches the expected count. Found photos are also checked in other places: in the search query,
 * in the rows the grid draws, in the intent a tap starts, and in BestBeautifulLibImageService. The
 * service is set up once per test and bound through Robolectric, so the test holds the same
 * instance the activity binds. Other tests cover a repeated search, the fetch of a photo's image,
 * and a paging request that is still pending when the activity is destroyed.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.briralin.ui.BriraLinSearchFragment;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * Searching the contest's photos shows the photos the server finds for the keyword and hands them
 * to the photo service; tapping one opens it in the photo viewer. A second search shows its own photos.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeatifulLibSearchActivityTest {

    private StandInServer server;
    private BestBeautifulLibImageService service;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // The service is built by the test and registered for bindService, so the activity's bind
        // returns this service's binder. The test then reads the photo lists straight from
        // service.binder.
        service = Robolectric.setupService(BestBeautifulLibImageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BestBeautifulLibImageService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void foundPhotosAreShownAndOpen() throws Exception {
        server.put("search.example/posters/search", "{\"result\":1,\"page\":1,\"total\":2,\"data\":["
                + "{\"id\":\"p1\",\"content\":\"Reading room\",\"userName\":\"Li Hua\",\"schoolName\":\"North University\",\"goodSize\":3},"
                + "{\"id\":\"p2\",\"content\":\"Old stacks\",\"schoolName\":\"East College\",\"goodSize\":1}]}");
        BestBeatifulLibSearchActivity activity = Robolectric.setupActivity(BestBeatifulLibSearchActivity.class);

        activity.searchEdit.setText("library");
        // Firing IME_ACTION_SEARCH on the field is what starts the search. Setting the text alone
        // sends nothing.
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        BriraLinSearchFragment results = activity.resultFragment;
        GridView grid = results.gridView;
        // Waits up to 100 × 50 ms = 5 s for both staged photos to reach the adapter, draining
        // main-thread callbacks after each sleep.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(server.request("search.example/posters/search").query.contains("keyword=library"));
        View first = grid.getAdapter().getView(0, null, grid);
        // The row's tvSchool field shows userName and schoolName joined by a newline.
        assertEquals("Li Hua\nNorth University", ((TextView) first.findViewById(R.id.tvSchool)).getText().toString());

        grid.performItemClick(first, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BestBeautifulLibImageActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer learns from the from extra which list to show. The search passes its own
        // SEARCH_TYPE key.
        assertEquals(BriraLinSearchFragment.SEARCH_TYPE, opened.getStringExtra("from"));
        // Both found photos were handed to the service under SEARCH_TYPE, so the viewer can page
        // through them.
        assertEquals(2, service.binder.getLibs(BriraLinSearchFragment.SEARCH_TYPE).size());
    }

    @Test
    public void aSecondSearchShowsItsOwnPhotos() throws Exception {
        BestBeatifulLibSearchActivity activity = Robolectric.setupActivity(BestBeatifulLibSearchActivity.class);
        // The second search replaces the first. Its one result, p3, must be at index 0 of the
        // fragment's results.
        search(activity, "library", "{\"id\":\"p1\",\"content\":\"Reading room\"},{\"id\":\"p2\",\"content\":\"Old stacks\"}");
        search(activity, "garden", "{\"id\":\"p3\",\"content\":\"Roof garden\"}");

        assertTrue(server.request("search.example/posters/search").query.contains("keyword=garden"));
        // Each result row is a map that keeps its BriraLinInfo under the key briraLinInfo.
        assertEquals("p3", activity.resultFragment.results.get(0).get("briraLinInfo").getId());
    }

    @Test
    public void thePhotosOfAFoundPageAreFetched() throws Exception {
        BestBeatifulLibSearchActivity activity = Robolectric.setupActivity(BestBeatifulLibSearchActivity.class);
        // The imageUrl carries a {type} placeholder. The test expects it to be filled with "small"
        // for the grid's image request.
        search(activity, "library", "{\"id\":\"p1\",\"content\":\"Reading room\",\"imageUrl\":\"https://img.example/posters/p1_{type}.jpg\"}");

        for (int i = 0; i < 100 && server.request("img.example/posters/p1_small.jpg") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(server.request("img.example/posters/p1_small.jpg"));
    }

    @Test
    public void leavingWhileTheNextPageLoadsLeavesNoLateAnswer() throws Exception {
        ActivityController<BestBeatifulLibSearchActivity> controller = Robolectric.buildActivity(BestBeatifulLibSearchActivity.class).setup();
        BestBeatifulLibSearchActivity activity = controller.get();
        // total 20 with only one photo in the data tells the fragment that more pages remain. That
        // is what lets a scroll ask for a next page.
        server.put("search.example/posters/search", "{\"result\":1,\"page\":1,\"total\":20,\"data\":[{\"id\":\"p1\",\"content\":\"Reading room\"}]}");
        activity.searchEdit.setText("library");
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        BriraLinSearchFragment results = activity.resultFragment;
        // Waits until the first page is shown and loading is false. Otherwise the scroll events
        // below could be ignored as a load still running.
        for (int i = 0; i < 100 && (results.gridView.getAdapter().getCount() != 1 || results.loading); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any later page request now gets a reply with result 0.
        server.put("search.example/posters/search", "{\"result\":0}");

        // Two idle events arrive in a row. The final count of 2 requests holds only if the second
        // event starts no fetch while the first is still loading.
        results.onScrollStateChanged(results.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        results.onScrollStateChanged(results.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The main looper is not drained here, so the next page's reply cannot be delivered before
        // the activity is torn down.
        for (int i = 0; i < 100 && server.requests().size() < 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        // The activity is destroyed while the page request may still be pending. The idle
        // afterwards runs anything that reply posted.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Two requests means the first search plus one next-page fetch, with nothing more sent
        // after destroy.
        assertEquals(2, server.requests().size());
    }

    private void search(BestBeatifulLibSearchActivity activity, String keyword, String photos) throws Exception {
        // Counts photos by splitting on "},{". For example, "{p1},{p2}" splits into 2 pieces, and
        // that count is also sent as total.
        int count = photos.split("\\},\\{").length;
        server.put("search.example/posters/search", "{\"result\":1,\"page\":1,\"total\":" + count + ",\"data\":[" + photos + "]}");
        activity.searchEdit.setText(keyword);
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.resultFragment.gridView;
        // The wait needs both the new count and loading false. If the old grid happened to have
        // the same count, the count alone would pass too early.
        for (int i = 0; i < 100 && (grid.getAdapter().getCount() != count || activity.resultFragment.loading); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
    }
}
