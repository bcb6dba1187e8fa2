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
 * One class's management screen loads the class's details, then its students.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTaskManagerActivityTest {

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
    public void loadsTheClassAndItsStudents() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo",
                "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":2,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u1\",\"name\":\"Li\"},{\"uid\":\"u2\",\"name\":\"Wang\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity activity = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();

        for (int i = 0; i < 100 && activity.students.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Class A", activity.classInfo.getClazzName());
        assertEquals(3, activity.students.size());
        assertEquals("Wang", activity.students.get(2).getName());
        assertEquals(3, activity.adapter.getItemCount());
    }
}
