/*
 * Checks CLIENT_OPEN_SEARCH_UNIVERSAL end to end from the page's side. The notification goes in
 * through the fragment's own JS interface bridge, and a toolbar search box then takes the title's
 * place. Typing sends a hint request to the test's server, and the returned words fill the tips
 * list. Picking a tip writes it into the box and sends it back to the page.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.HomeSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.recommend.ui.SearchFragment2;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A page opens the universal search (CLIENT_OPEN_SEARCH_UNIVERSAL): a search box takes the title's
 * place, typing shows the server's search tips, and a picked tip goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchBridgeTest {

    @Test
    public void thePagesSearchBoxShowsTheServersTipsAndHandsBackThePickedOne() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // ApiUrls takes the server address from this property, so the hint request reaches the
        // test's server, and finally clears it again.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            server.put("search-hint.example/swjson.jsp", "{\"values\":[\"optics lab\",\"optics exam\"]}");
            WebViewerParams params = new WebViewerParams();
            params.setUrl("https://www.elnoren.example/page");
            params.html = "<html><body>page</body></html>";
            WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                    new Intent().putExtra("webViewerParams", params)).setup().get();
            WebAppViewerFragment fragment = activity.fragment;

            // The inner JsInterfaceBridge is built on the real fragment, so this is the same entry
            // point page scripts call.
            fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_SEARCH_UNIVERSAL",
                    "{\"searchPlaceholderWord\":\"Search everything\"}");
            // The notification is handled on the main queue, so idling is needed before its client
            // exists.
            shadowOf(Looper.getMainLooper()).idle();
            OpenSearchClient client = null;
            // Each CLIENT_ name registers its own client; the loop finds the search one, keeping
            // the last match.
            for (BaseJsClient each : fragment.jsNotifyManager.getClients()) {
                if (each instanceof OpenSearchClient) {
                    client = (OpenSearchClient) each;
                }
            }
            HomeSearchView searchView = (HomeSearchView) client.toolbar.getCustomTitleView();
            assertEquals("Search everything", searchView.searchEdit.getHint().toString());

            // Setting text fires the box's listener, which sends the hint request with the typed
            // word as sw.
            searchView.searchEdit.setText("optics");
            SearchFragment2 tips = client.searchFragment;
            // Waits until both hint words are in the adapter: up to 100 rounds of 20 ms, idling so
            // posted results land.
            for (int i = 0; i < 100 && tips.adapter.getCount() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("optics exam", tips.adapter.getItem(1));
            assertTrue(server.request("search-hint.example/swjson.jsp").query.contains("sw=optics"));

            // Position 1 is the second hint, "optics exam".
            tips.listView.performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("optics exam", searchView.searchEdit.getText().toString());
            String pageGot = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript();
            // Only containment is checked, so the exact shape of the reply may vary.
            assertTrue(pageGot, pageGot.contains("CLIENT_OPEN_SEARCH_UNIVERSAL") && pageGot.contains("optics exam"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }
}
