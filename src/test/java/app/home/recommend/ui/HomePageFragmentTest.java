/*
 * Drives HomePageFragment against a local HTTP server and checks that a topic returned by the
 * random-recommend endpoint shows up as a visible card and is counted in the view model's refresh
 * state. Before each test the server is started on a free port and its URL is published under
 * ApiUrls.SERVER_PROPERTY. After each test the property is cleared and the server stopped, so
 * later tests do not reach it. The canned answer holds one list entry of type 1 with a topic, so
 * the loaded count is expected to be 1.
 */
package app.home.recommend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The older home feed loads its recommendations from the server and lists them as cards.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the address to publish.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void feedListsTheTopicsFromTheServer() throws Exception {
        server.put("picks.example/apis/commend/randCommend", "{\"result\":1,\"data\":{\"page\":1,\"allCount\":1,"
                + "\"list\":[{\"type\":1,\"topic\":{\"id\":5,\"title\":\"Week 3 reading\",\"circleName\":\"Physics\"}}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomePageFragment fragment = new HomePageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = activity.findViewById(R.id.rv_home_page);
        TextView title = null;
        // The answer arrives later, so each round waits, drains the main looper and lays the list
        // out at 1080 by 1920; without a measured size the RecyclerView would bind no rows for
        // findText to see. At most 100 rounds, about five seconds.
        for (int i = 0; i < 100 && title == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            title = findText(list, "Week 3 reading");
        }
        // isShown also needs every parent to be visible, so a card that is bound but hidden fails
        // here.
        assertTrue("the topic is listed", title != null && title.isShown());
        assertEquals(1, fragment.viewModel.getRefreshState().loadedCount);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when nothing in the tree matches.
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
