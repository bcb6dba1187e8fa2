/*
 * Follows the CLIENT_OPEN_TOPIC_FOLDER notification from a WebAppViewerActivity's JS bridge to
 * TopicListInFolderActivity. The page is loaded from inline HTML, and the bridge is given the
 * folder's bbsid, name and folder_uuid. The folder activity is built from the intent the page
 * starts. The test then checks the title, the topic/list query, the listed titles and the
 * TopicBodyActivity that a tap starts.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A page opens a group's topic folder (CLIENT_OPEN_TOPIC_FOLDER): the folder's topics are listed
 * from the server's topic list, and a tap opens the topic with its group.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListInFolderActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Logs in with openLoginUrl(null) rather than toLogin, and stopServer does not log out.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void thePagesFolderListsItsTopics() throws Exception {
        server.put("learn.example/topic/list", "{\"result\":1,\"data\":[{\"id\":42,\"uuid\":\"u42\",\"title\":\"Openings\"},"
                + "{\"id\":43,\"uuid\":\"u43\",\"title\":\"Endgames\"}]}");
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>group</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // JsInterfaceBridge is an inner class, so it is created on the page's fragment instance.
        page.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_TOPIC_FOLDER",
                "{\"bbsid\":\"b7\",\"name\":\"Chess club\",\"folder_uuid\":\"f1\"}");
        // Runs the posted work that starts the folder screen, so the start is recorded before it
        // is read below.
        shadowOf(Looper.getMainLooper()).idle();

        TopicListInFolderActivity activity = Robolectric.buildActivity(TopicListInFolderActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView topics = activity.findViewById(com.elnoren.mobile.R.id.lv_topics);
        for (int i = 0; i < 100 && topics.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Chess club", activity.getTitle().toString());
        // The folder_uuid from the notification is passed on in the topic/list query.
        assertTrue(server.request("learn.example/topic/list").query.contains("folder_uuid=f1"));
        assertEquals(2, topics.getAdapter().getCount());
        // Adapter items are the topic titles, in response order.
        assertEquals("Endgames", topics.getAdapter().getItem(1));
        topics.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 maps to the second topic, id 43, and the bbsid b7 from the notification
        // travels with it under "groupInfo".
        assertEquals(43, started.getBundleExtra("args").getLong("topicId"));
        assertEquals("b7", started.getBundleExtra("args").<Group>getParcelable("groupInfo").getBbsid());
    }
}
