/*
 * Checks the first load of the app. MainTabActivity opens on the home tab, which requests the feed
 * from the local server named by ApiUrls.SERVER_PROPERTY, lists the returned entry, and asks for
 * page 1 of a fresh load. The test polls the main looper while laying the list out at screen size,
 * since the entry appears only after the server thread answers.
 */
package app.home.mainpage.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The app starts on the home tab, which loads the feed from the server and lists its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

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
    public void homeTabListsTheFeedFromTheServer() throws Exception {
        // The feed reports three pages, but only the first is fetched here, because the list is
        // never scrolled.
        server.put("rec.service.example/api/v1/recommend/home", "{\"status\":true,\"totalPage\":3,\"cpage\":1,"
                + "\"data\":[{\"dataType\":\"RESOURCE\",\"id\":7,\"resourceType\":\"TOPIC\",\"title\":\"Week 3 reading\","
                + "\"info2\":\"Chapter 2\",\"sourceData\":\"{\\\"cataid\\\":\\\"100000002\\\",\\\"key\\\":\\\"42\\\"}\"}]}");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_home_page);
        TextView title = null;
        // Up to 100 rounds of 50 ms. Each round lets the server answer, runs posted work, and lays
        // the list out at 1080 by 1920 so bound rows have views.
        for (int i = 0; i < 100 && title == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            title = findText(list, "Week 3 reading");
        }
        assertTrue("the feed's entry is listed", title != null && title.isShown());
        // The request asked for the first page of a fresh load.
        StandInServer.Recorded request = null;
        // Keeps the last feed request, so the one checked is the latest sent.
        for (StandInServer.Recorded each : server.requests()) {
            if (each.path.equals("api/v1/recommend/home")) {
                request = each;
            }
        }
        // A first load sends page=1 with refresh=0, unlike loading more, which sends page 2 with
        // refresh=1.
        assertTrue(request.query, request.query.contains("page=1") && request.query.contains("refresh=0"));
    }

    /**
     * Unlike the version in HomePageActionsTest, this search does not check isShown, so a hidden
     * view can match; the isShown assertion above covers that.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
