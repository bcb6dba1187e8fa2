package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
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
 * Me, My groups: the user's two groups from the server; a tap opens the group's topics.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupContainerActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Signs in before any screen is built.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void myGroupsListsTheUsersGroupsAndOpensOne() throws Exception {
        server.put("learn.example/group/myGroups", "{\"result\":1,\"data\":[{\"id\":\"g1\",\"bbsid\":\"b1\",\"name\":\"Chess club\"},"
                + "{\"id\":\"g2\",\"bbsid\":\"b2\",\"name\":\"Physics 101\"}]}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The Mine tab is shown and the looper drained before its myGroup entry is clicked.
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.myGroup).performClick();
        HomeGroupContainerActivity groups = Robolectric.buildActivity(HomeGroupContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Until the groups are loaded it shows those loaded last.
        for (int i = 0; i < 100 && (groups.listView.getCount() != 2 || !"Physics 101".equals(groups.listView.getItemAtPosition(1))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Chess club", groups.listView.getItemAtPosition(0));
        assertEquals("Physics 101", groups.listView.getItemAtPosition(1));
        // An exact match, so the query must hold the puid pair and nothing else.
        assertEquals("puid=10001", server.request("learn.example/group/myGroups").query);

        // Position 1 is Physics 101, so the topics intent must carry g2 and its bbsid b2.
        groups.listView.performItemClick(null, 1, 1);
        Intent topics = shadowOf(groups).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("g2", topics.getStringExtra("groupId"));
        assertEquals("b2", topics.getStringExtra("bbsId"));
    }
}
