/*
 * Drives the course chat screens under Robolectric against a StandInServer that answers each path
 * with the reply put for it and keeps the requests it got, which the tests read back by path.
 * Before each test the server starts, ApiUrls is pointed at it through a system property and the
 * account logs in; after the test both are undone. A test reaches a screen by clicking in another
 * one, taking the intent that screen started from its shadow and building the target with
 * MessagesTab.open. Network results are then awaited by sleeping 20 ms and idling the main looper,
 * up to 100 times.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.json.JsonParser;
import app.main.mobile.chat.activity.CourseMemberActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A course chat's title bar lists the class's people page by page; a course group's settings list the courses linked
 * to the chat, each opening as its teacher sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatScreensTest {
    /**
     * Started fresh before every test and stopped after it, so replies put by one test never
     * answer another.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The screens build their request URLs from this property, so it must be set before any
        // activity is built.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Every test needs a logged-in account; the third test also reads its uid to make the user
        // the group's owner.
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        // Cleared first so that code run after this class does not address a server that is
        // already stopped.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theClassChatsMembersComePageByPageAndATapOpensTheirPage() throws Exception {
        // First of two pages: page 1 below pageCount 2 means more can be loaded, and
        // lastClazzPersonId p-2 is the cursor the next request must send as lastId.
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":2,"
                + "\"lastClazzPersonId\":\"p-2\",\"list\":[{\"uid\":\"u-81\",\"name\":\"An Qi\"},{\"uid\":\"u-82\",\"name\":\"Bai Lu\"}]}}");
        // The IM group has to exist and be joined before the chat is built, because the chat is
        // opened by imGroupName g-81.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-81", "Physics", "{}", "t-1"));
        EMClient.getInstance().groupManager().joinGroup("g-81");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("chatCourseInfo", course("{\"courseid\":\"c-8\",\"classid\":\"k-8\",\"chatid\":\"g-81\"}"))
                .putExtra("imGroupName", "g-81");
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The title bar's right button starts the member list; open builds it from the intent the
        // chat started.
        chat.findViewById(R.id.btnRight).performClick();
        CourseMemberActivity members = (CourseMemberActivity) MessagesTab.open(shadowOf(chat).getNextStartedActivity());
        awaitMembers(members, 2);
        // The list is asked for by the course and class ids carried in chatCourseInfo, c-8 and
        // k-8.
        assertTrue(server.request("mobilelearn.example/gas/clazzperson").query.contains("courseid=c-8&clazzid=k-8"));
        // Shown because page 1 is still below pageCount 2.
        assertEquals(View.VISIBLE, members.moreButton.getVisibility());
        // The second page is put before the tap so the next request gets it: one person and a new
        // cursor p-3.
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":2,\"pageCount\":2,"
                + "\"lastClazzPersonId\":\"p-3\",\"list\":[{\"uid\":\"u-83\",\"name\":\"Cao Yu\"}]}}");
        members.moreButton.performClick();
        awaitMembers(members, 3);

        // The next request asks for page 2 with page size 20 and order 1, passing the p-2 cursor
        // from the first reply; with page 2 equal to pageCount 2 the button hides.
        assertTrue(server.request("mobilelearn.example/gas/clazzperson").query.contains("page=2&pageSize=20&order=1&lastId=p-2"));
        assertEquals(View.GONE, members.moreButton.getVisibility());
        // The second page is appended, so its one person follows the first page's two at position
        // 2.
        assertEquals("Cao Yu", members.listView.getItemAtPosition(2));
        // A row tap starts LoginInfoActivity with that person's uid.
        members.listView.performItemClick(null, 2, 2);
        Intent page = shadowOf(members).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u-83", page.getStringExtra("uid"));
    }

    @Test
    public void aRefusedMemberListShowsTheServersWord() throws Exception {
        // result 0 is a refusal, and its msg is what the screen must show.
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":0,\"msg\":\"班级不存在\"}");
        // The member list is opened directly with courseInfo, not through a chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMemberActivity.class)
                .putExtra("courseInfo", course("{\"courseid\":\"c-9\",\"classid\":\"k-9\"}"));
        CourseMemberActivity members = Robolectric.buildActivity(CourseMemberActivity.class, intent).setup().get();
        // Polls for the toast for about two seconds, since the reply arrives off the main thread.
        for (int i = 0; i < 100 && !"班级不存在".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("班级不存在", ShadowToast.getTextOfLatestToast());
        // A refusal adds no members.
        assertEquals(0, members.members.size());
    }

    @Test
    public void theSettingsLinkedCoursesOpenAsTheirTeacherSeesThem() throws Exception {
        // Three linked courses, the first of them being c-5, the course the chat itself belongs
        // to.
        server.put("mobilelearn.example/chat/relatedCourses", "{\"status\":1,\"data\":[{\"courseid\":\"c-5\",\"name\":\"Optics\"},"
                + "{\"courseid\":\"c-6\",\"name\":\"Mechanics\"},{\"courseid\":\"c-7\",\"name\":\"Acoustics\"}]}");
        // The current user becomes the group's owner.
        String me = AccountManager.getInstance().getAccount().getUid();
        // The group's extension JSON names the same course c-5 as the course info.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-85", "Optics", "{\"courseId\":\"c-5\"}", me));
        EMClient.getInstance().groupManager().joinGroup("g-85");
        // The class chat of a course group opens its settings with the course.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", "g-85")
                .putExtra("courseInfo", course("{\"courseid\":\"c-5\",\"classid\":\"k-5\",\"chatid\":\"g-85\"}"));
        ConversationGroupDetailActivity settings = Robolectric.buildActivity(ConversationGroupDetailActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The footer's child at index 3 opens the linked courses.
        settings.groupFooter.getChildAt(3).performClick();
        CourseAssociateActivity linked = (CourseAssociateActivity) MessagesTab.open(shadowOf(settings).getNextStartedActivity());
        for (int i = 0; i < 100 && linked.listView.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The linked courses are asked for by the group id as chatId.
        assertTrue(server.request("mobilelearn.example/chat/relatedCourses").query.contains("chatId=g-85"));
        // Two rows from three courses: c-5, the chat's own course, is left out, so row 0 is the
        // second course and row 1 the third, c-7.
        assertEquals(2, linked.listView.getCount());
        assertEquals("Mechanics", linked.listView.getItemAtPosition(0));
        linked.listView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(linked).getNextStartedActivity();
        // The row's course travels as the Parcelable extra "course".
        assertEquals("c-7", ((Course) opened.getParcelableExtra("course")).id);
        // The teacher's course screen shows the course name as the first child of clazzLayout.
        TeacherCourseActivity course = (TeacherCourseActivity) MessagesTab.open(opened);
        assertEquals("Acoustics", ((TextView) course.clazzLayout.getChildAt(0))
                .getText().toString());
    }

    /**
     * Parses with the app's own JsonParser, so the keys are those its ChatCourseInfo model reads.
     */
    private static ChatCourseInfo course(String json) {
        return JsonParser.getInstance().fromJson(json, ChatCourseInfo.class);
    }

    /**
     * Waits while fewer rows have come, then asserts the exact count, so a list that gets more
     * rows than expected fails too.
     */
    private static void awaitMembers(CourseMemberActivity members, int count) throws InterruptedException {
        for (int i = 0; i < 100 && members.members.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, members.members.size());
    }
}
