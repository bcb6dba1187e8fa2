package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.json.JsonParser;
import app.main.mobile.chat.activity.CourseMemberActivity;

/**
 * A course's class chat opens on its group with the course bar, and its detail button opens the
 * course's members.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {

    @Test
    public void theClassChatOpensItsCourseMembers() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        EMClient.getInstance().groupManager().joinGroup("g-9");
        ChatCourseInfo course = JsonParser.getInstance().fromJson(
                "{\"courseid\":\"c-1\",\"classid\":\"k-1\",\"chatid\":\"g-9\",\"coursename\":\"Physics\"}",
                ChatCourseInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("chatCourseInfo", course).putExtra("imGroupName", "g-9");

        CourseChatActivity activity = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgCourse).getVisibility());
        activity.findViewById(R.id.btnRight).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseMemberActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Physics", ((ChatCourseInfo) started.getParcelableExtra("courseInfo")).getCoursename());
    }
}
