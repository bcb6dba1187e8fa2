package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The course's classes are listed, and a class opens its management screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsListManageActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void listsTheClassesAndOpensOne() throws Exception {
        server.put("mobilelearn.example/gas/clazz/list",
                "{\"result\":1,\"data\":[{\"id\":\"k1\",\"name\":\"Class A\"},{\"id\":\"k2\",\"name\":\"Class B\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsListManageActivity.class)
                .putExtra("courseId", "c1").putExtra("role", 1);
        GroupsListManageActivity activity = Robolectric.buildActivity(GroupsListManageActivity.class, intent).setup().get();

        for (int i = 0; i < 100 && activity.clazzList.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.clazzAdapter.getItemCount());

        activity.itemClickListener.onItemClick(null, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupTaskManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("k2", started.getStringExtra("classId"));
    }
}
