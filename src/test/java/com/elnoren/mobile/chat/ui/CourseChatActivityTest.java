package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.json.JsonParser;
import app.main.mobile.course.ui.ProjectorFragment;
import app.main.mobile.chat.activity.CourseMemberActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A course's class chat opens on its group with the course bar, and its detail button opens the
 * course's members. In a class the teacher has begun, the teacher's projector casts the class's courseware.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {

    @Test
    public void theClassChatOpensItsCourseMembers() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        CourseChatActivity activity = open();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgCourse).getVisibility());
        activity.findViewById(R.id.btnRight).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseMemberActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Physics", ((ChatCourseInfo) started.getParcelableExtra("courseInfo")).getCoursename());
    }

    @Test
    public void theTeachersProjectorCastsTheClassCourseware() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            server.put("mobilelearn.example/widget/openClassInfo", "{\"status\":1,\"data\":{\"uid\":\""
                    + AccountManager.getInstance().getAccount().getPuid()
                    + "\",\"isbegins\":1,\"filepath\":\"https://cdn.example/lesson.ppt\",\"filetype\":\"ppt\"}}");
            CourseChatActivity activity = open();
            for (int i = 0; i < 150 && !(activity.currentFragment instanceof ProjectorFragment); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            activity.currentFragment.getView().performClick();
            Intent cast = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProjectorSettingsActivity.class.getName(), cast.getComponent().getClassName());
            assertEquals("https://cdn.example/lesson.ppt", cast.getStringExtra("url"));
            assertEquals("ppt", cast.getStringExtra("filetype"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    private static CourseChatActivity open() throws Exception {
        EMClient.getInstance().groupManager().joinGroup("g-9");
        ChatCourseInfo course = JsonParser.getInstance().fromJson(
                "{\"courseid\":\"c-1\",\"classid\":\"k-1\",\"chatid\":\"g-9\",\"coursename\":\"Physics\"}",
                ChatCourseInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("chatCourseInfo", course).putExtra("imGroupName", "g-9");
        CourseChatActivity activity = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
