/*
 * Drives CourseChatActivity under Robolectric. Each screen is built from an intent that carries a
 * ChatCourseInfo parsed from JSON and an IM group name, after a group with that id has been
 * created and joined through EMClient's group manager. Tests that need class data start a
 * StandInServer, point ApiUrls.SERVER_PROPERTY at it and register JSON answers by host and path;
 * the finally block clears the property and stops the server. Much of the screen's work reaches
 * the main looper later, so the tests alternate short sleeps with idling that looper until a
 * condition holds or the tries run out. Pages the panel opens are read back in tap order through
 * webPage, and dialogs are answered through confirm.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.common.json.JsonParser;
import app.main.mobile.course.ui.ProjectorFragment;
import app.main.mobile.chat.activity.CourseMemberActivity;
import app.main.mobile.course.ui.PptFragment;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A course's class chat opens on its group with the course bar, and its detail button opens the
 * course's members; a course group's class chat shows the slides of the class in session, and its
 * panel holds the class tools, and its settings list the teacher and the student who joined. In a class
 * the teacher has begun, the teacher's projector casts the class's courseware; ending the slides (the
 * student's on OK to begin again, the teacher's on Back) stops the casting.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {

    @Test
    public void theClassChatOpensItsCourseMembers() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        // open() passes course c-1 named Physics with chat id g-9, so the member page below should
        // receive that same course name.
        CourseChatActivity activity = open();

        assertFalse(activity.isFinishing());
        // The course bar must be visible for a chat opened with a course.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgCourse).getVisibility());
        // For this group the right button starts CourseMemberActivity with a plain start, so the
        // intent is read from the started-activity queue, unlike the group-settings test, which
        // reads the for-result queue.
        activity.findViewById(R.id.btnRight).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseMemberActivity.class.getName(), started.getComponent().getClassName());
        // The course travels under the extra key courseInfo, not the chatCourseInfo key the chat
        // itself was started with.
        assertEquals("Physics", ((ChatCourseInfo) started.getParcelableExtra("courseInfo")).getCoursename());
    }

    @Test
    public void theHomeworkPageOpensOverHttps() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        CourseChatActivity activity = open();

        // homeworkTextView is used directly as a field, so it must stay reachable from this
        // package.
        activity.homeworkTextView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        String url = ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl();
        // The URL is the assertion's message, so a failure prints the address that was built; only
        // scheme, host, path, userId and the start of enc are fixed, and the enc value may be
        // anything.
        assertTrue(url, url.startsWith("https://mooc1-api.example/work/stu-work?userId="
                + AccountManager.getInstance().getAccount().getPuid() + "&enc="));
    }

    @Test
    public void theClassChatOfACourseGroupShowsTheSlidesOfItsClassAndItsPanelTheClassTools() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        // The property must be set before the activity is built so that its first requests go to
        // this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The class answer: status 1, teacher uid t-1, clazzid k-2 matching the classid in the
            // course JSON below, and isbegins 1 so the class counts as begun.
            server.put("mobilelearn.example/widget/openClassInfo", "{\"status\":1,\"data\":{\"uid\":\"t-1\","
                    + "\"bsid\":5,\"clazzid\":\"k-2\",\"isbegins\":1,\"sxs\":0}}");
            AccountManager.getInstance().openLoginUrl(null);
            // The class's group, as the course made it: its data names the course.
            EMClient.getInstance().groupManager().createGroup(new EMGroup("g-10", "Algebra", "{\"courseId\":\"c-2\"}", "t-1"));
            // Joining puts the current user in g-10, whose group data names course c-2, the same
            // id as the course JSON.
            EMClient.getInstance().groupManager().joinGroup("g-10");
            ChatCourseInfo course = JsonParser.getInstance().fromJson(
                    "{\"courseid\":\"c-2\",\"classid\":\"k-2\",\"chatid\":\"g-10\",\"coursename\":\"Algebra\"}",
                    ChatCourseInfo.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                    .putExtra("chatCourseInfo", course).putExtra("imGroupName", "g-10");
            CourseChatActivity activity = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
            Fragment slides = null;
            // Waits up to 100 rounds of 20 ms, about two seconds of sleep, for both a PptFragment
            // in ppt_container and the static isCourseGroup flag; being static, that flag is
            // shared by every CourseChatActivity in the run.
            for (int i = 0; i < 100 && !(slides instanceof PptFragment && CourseChatActivity.isCourseGroup); i++) {
                Thread.sleep(20);
                // Idling runs the tasks posted to the main looper since the last round, which is
                // where the screen's updates land.
                shadowOf(Looper.getMainLooper()).idle();
                slides = activity.getSupportFragmentManager().findFragmentById(R.id.ppt_container);
            }
            // The slides fragment's view is a WebView; its shadow reports the last URL loaded,
            // which must carry class id k-2 from the class answer.
            String page = shadowOf((WebView) slides.getView()).getLastLoadedUrl();
            assertTrue(page, page.contains("clazz/syncPpt?classId=k-2"));

            // The panel's sign-in opens the class's sign-in page.
            MessagesTab.tapPanelItem(activity, R.string.attach_sign_in);
            // webPage takes the next for-result start, so it matches the sign-in tap just made;
            // the URL pairs course c-2 with class k-2.
            String signIn = webPage(activity);
            assertTrue(signIn, signIn.contains("widget/sign?courseId=c-2&classId=k-2"));

            // With the class in session, the slides' sync asks to begin the class again; the thesis opens
            // its page with the class's members.
            MessagesTab.tapPanelItem(activity, R.string.attach_sync_ppt);
            // The dialog's content holds one layout whose child 1 is the message text; confirm
            // walks the same layout to reach the buttons.
            ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            assertEquals("课程正在上课中，确认重新开始上课？", ((TextView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(1)).getText().toString());
            // OK ends the slides and opens the class's slides page.
            confirm();
            // After OK the next page opened is the slides page for k-2, casting stops and
            // ppt_container is left empty.
            assertTrue(webPage(activity).contains("clazz/syncPpt?classId=k-2"));
            assertFalse(activity.isScreenCasting);
            assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.ppt_container));
            MessagesTab.tapPanelItem(activity, R.string.attach_thesis);
            assertTrue(webPage(activity).contains("chat/pageI"));
        } finally {
            // Cleared in finally so the property cannot carry over into later tests in the same
            // JVM.
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theClassGroupsSettingsListItsTeacherAndTheStudentWhoJoined() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        // Unlike g-9 in open(), this group's data names a course, and the right button then leads
        // to group settings instead of the member page.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-11", "Optics", "{\"courseId\":\"c-3\"}", "t-1"));
        EMClient.getInstance().groupManager().joinGroup("g-11");
        ChatCourseInfo course = JsonParser.getInstance().fromJson(
                "{\"courseid\":\"c-3\",\"classid\":\"k-3\",\"chatid\":\"g-11\",\"coursename\":\"Optics\"}",
                ChatCourseInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("chatCourseInfo", course).putExtra("imGroupName", "g-11");
        CourseChatActivity activity = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        // Waits until the flag and groupInfo are both set, because the right button is clicked
        // next and what it opens differs between course groups and other groups.
        for (int i = 0; i < 100 && !(CourseChatActivity.isCourseGroup && activity.groupInfo != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.btnRight).performClick();
        // Here the button starts its target for a result; MessagesTab.open builds that screen from
        // the intent so its member list can be read.
        ConversationGroupDetailActivity settings = (ConversationGroupDetailActivity) MessagesTab.open(
                shadowOf(activity).getNextStartedActivityForResult().intent);
        // The adapter fills later; this waits up to about two seconds for both members.
        for (int i = 0; i < 100 && settings.memberAdapter.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, settings.memberAdapter.getCount());
        // Group owner t-1 is listed first and the joined current user second.
        assertEquals("t-1", settings.memberAdapter.getItem(0).getUid());
        assertEquals(AccountManager.getInstance().getAccount().getUid(), settings.memberAdapter.getItem(1).getUid());
    }

    @Test
    public void theTeachersProjectorCastsTheClassCourseware() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            // The class answer's uid is the logged-in user's puid, which makes that user the
            // teacher; filepath and filetype describe the courseware to cast.
            server.put("mobilelearn.example/widget/openClassInfo", "{\"status\":1,\"data\":{\"uid\":\""
                    + AccountManager.getInstance().getAccount().getPuid()
                    + "\",\"isbegins\":1,\"filepath\":\"https://cdn.example/lesson.ppt\",\"filetype\":\"ppt\"}}");
            // The property and the answer are in place before open() builds the screen, so its
            // first class-info request reaches this server.
            CourseChatActivity activity = open();
            // Allows up to 150 rounds of 20 ms, about three seconds, for currentFragment to become
            // the ProjectorFragment.
            for (int i = 0; i < 150 && !(activity.currentFragment instanceof ProjectorFragment); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // Clicking the projector's view starts ProjectorSettingsActivity with url and filetype
            // copied unchanged from the class answer.
            activity.currentFragment.getView().performClick();
            Intent cast = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProjectorSettingsActivity.class.getName(), cast.getComponent().getClassName());
            assertEquals("https://cdn.example/lesson.ppt", cast.getStringExtra("url"));
            assertEquals("ppt", cast.getStringExtra("filetype"));

            // Back asks to end the class; once it is ended, Back leaves the chat.
            activity.onBackPressed();
            // OK on the end-class dialog, then an idle so that the casting has stopped before
            // isScreenCasting is read.
            confirm();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isScreenCasting);
            // With casting stopped, a second Back alone finishes the activity.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theChatOpenedWithoutItsCourseGoesToTheBackgroundAndBack() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        // Empty group data and no chatCourseInfo extra leave the screen only the group name to
        // work from.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-12", "Physics", "", "t-1"));
        EMClient.getInstance().groupManager().joinGroup("g-12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("imGroupName", "g-12");
        org.robolectric.android.controller.ActivityController<CourseChatActivity> controller =
                Robolectric.buildActivity(CourseChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Pause and stop, then restart, start and resume, the lifecycle of leaving the app and
        // coming back; the screen must survive it without a course.
        controller.pause().stop();
        controller.restart().start().resume();
        assertFalse(controller.get().isFinishing());
    }

    /** Presses OK on the dialog the screen shows. */
    private static void confirm() {
        // The content's first child is the dialog layout, its last child is the button row, and
        // child 1 of that row is OK.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1)).getChildAt(1).performClick();
        // Idling runs what the click posted, so callers can check the outcome straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address of the next page that the screen opened. */
    private static String webPage(CourseChatActivity activity) {
        // Robolectric removes each intent it returns from its queue, so successive calls yield
        // pages in the order they were opened; each page carries its address in WebViewerParams.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        return ((WebViewerParams) page.intent.getParcelableExtra("webViewerParams")).getUrl();
    }

    private static CourseChatActivity open() throws Exception {
        // Group g-9 has empty data, and course c-1/k-1 Physics points at it through chatid; one
        // idle lets posted setup work run before the screen is returned.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-9", "Physics", "", "t-1"));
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
