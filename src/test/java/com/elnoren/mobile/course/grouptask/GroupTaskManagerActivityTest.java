package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * One class's management screen loads the class's details, then its students; its header opens
 * the groups, adding members, renaming and the QR code, a student's menu makes an assistant, and a
 * long tap gives a student points.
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

    @Test
    public void headerOpensGroupsMembersRenameAndQrCodeAndMakesAnAssistant() throws Exception {
        server.put("mobilelearn.example/gas/course/info",
                "{\"result\":1,\"data\":{\"id\":\"c1\",\"role\":1,\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}");
        server.put("mobilelearn.example/gas/clazz/manageinfo",
                "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":1,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u2\",\"name\":\"Wang\",\"role\":4}]}}");
        server.put("mobilelearn.example/clazz/qrcode/manage", "{\"data\":[{\"url\":\"http://qr.example/k1\"}]}");
        server.put("mobilelearn.example/gas/assistant/add", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity activity = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && (activity.students.size() < 2 || activity.course.role != 1); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.header.groupManageView.performClick();
        assertOpened(activity, TeacherClassGroupManagerActivity.class);
        activity.header.addMemberView.performClick();
        assertOpened(activity, AddStudentActivity.class);
        activity.header.classNameView.performClick();
        assertOpened(activity, CreateGroupActivity.class);

        activity.header.topContainerView.performClick();
        for (int i = 0; i < 100 && activity.shareDialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.shareDialog.isShowing());

        ClassManageStudent wang = activity.students.get(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.itemMenuClickListener.onItemClick(new SwipeMenuBridge() {
            @Override
            public void closeMenu() {
            }

            @Override
            public int getPosition() {
                return 0;
            }
        }, 1);
        for (int i = 0; i < 100 && wang.getRole() != 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, wang.getRole());
        StandInServer.Recorded add = server.request("mobilelearn.example/gas/assistant/add");
        assertEquals("gas/assistant/add", add.path);
    }

    @Test
    public void aLongTapOnAStudentGivesPoints() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":1,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u2\",\"name\":\"Wang\",\"integral\":4}]}}");
        server.put("score-service.example/score/add", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity activity = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.students.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        RecyclerView.Adapter rows = activity.adapter;
        RecyclerView.ViewHolder row = rows.createViewHolder(activity.recyclerView, 0);
        rows.bindViewHolder(row, 1);
        row.itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        ClassManageStudent wang = activity.students.get(1);
        for (int i = 0; i < 100 && wang.getIntegral() == 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(7, wang.getIntegral());
        assertTrue(server.request("score-service.example/score/add").query.contains("score=3"));
    }

    private static void assertOpened(GroupTaskManagerActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
    }
}
