/*
 * Follows several course flows under Robolectric against a local StandInServer holding canned JSON
 * per host and path, from the screen that starts each flow to the request it sends or the intent
 * it starts. Robolectric records started activities rather than launching them, so each next
 * screen is built from the recorded intent. Web-page protocols go through WebAppViewerActivity's
 * JS bridge in fromPage. await drains background work by idling the main looper between short
 * sleeps. Login and the server URL property are set per test and undone afterwards.
 */
package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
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

import java.util.function.BooleanSupplier;

import app.client.mobile.classgroup.ClassGroupTaskActivity;
import app.common.json.JsonParser;
import app.mobile.main.resource.store.CourseStore;
import app.net.ApiUrls;
import base.app.mobile.prefs.PreferenceUtils;
import server.StandInServer;

/**
 * The course screens that the class hub, the class lists, pages and the course chat open: a page's
 * class tasks and new course, a teacher's course from the course chat, a class's topics, the order
 * of the classes, the chapters published to a class and the one-tap class chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /**
     * Course c1 named Group tasks with a single class k1, Class A, on board b1; openHub waits for
     * that class name in the title and the discussion test expects b1.
     */
    private static final String COURSE = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\","
            + "\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\",\"bbsid\":\"b1\"}]}}";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Set before any activity is built and cleared in stopServer, because a system property
        // outlives the test.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // The account is logged in before each test and logged out in stopServer, since
        // AccountManager is reached through getInstance and its state carries across tests.
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aPagesClassTasksOpenTheCoursesFirstClassOrTheTipToCreateOne() throws Exception {
        // With one class in the answer, the page's screen should finish and open GroupTaskActivity
        // on that first class, k1.
        server.put("mobilelearn.example/gas/course/info", COURSE);
        Intent hub = openClassTasks("c1");
        assertEquals(GroupTaskActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("k1", ((Clazz) hub.getParcelableExtra("clazz")).id);
        assertEquals("Group tasks", ((Course) hub.getParcelableExtra("course")).name);

        // An empty clazzList still opens the hub, with a Clazz whose id is null alongside course
        // c2.
        server.put("mobilelearn.example/gas/course/info", "{\"result\":1,\"data\":{\"id\":\"c2\",\"name\":\"Empty\",\"clazzList\":[]}}");
        Intent empty = openClassTasks("c2");
        assertNull(((Clazz) empty.getParcelableExtra("clazz")).id);
        assertEquals("c2", ((Course) empty.getParcelableExtra("course")).id);
        // Built from that intent, the hub shows its tips view and the active-task title instead of
        // a class name.
        GroupTaskActivity activity = Robolectric.buildActivity(GroupTaskActivity.class, empty).setup().get();
        assertEquals(View.VISIBLE, activity.tipsView.getVisibility());
        assertEquals(activity.getString(R.string.group_task_active), activity.toolbar.getTitleView().getText().toString());

        // A course that the server refuses stays on the screen with the error.
        server.put("mobilelearn.example/gas/course/info", "{\"result\":0,\"errorMsg\":\"no course\"}");
        // With result 0 the screen shows the loading_failed text instead of finishing, so the
        // helper returns null.
        assertNull(openClassTasks("c3"));
    }

    @Test
    public void aCourseCreatedFromAPageReloadsTheClassHub() throws Exception {
        server.put("mobilelearn.example/gas/grouptask/course", COURSE);
        server.put("mobilelearn.example/gas/course/info", COURSE);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        // Built from an empty intent, so the hub loads its course from the server.
        GroupTaskActivity hub = Robolectric.buildActivity(GroupTaskActivity.class, new Intent()).setup().get();
        await(() -> courseLoads() > 0);
        // The count after the first load is kept so that a later reload can be told apart from it.
        int loads = courseLoads();

        // The first save is refused with an errorMsg, which must appear as a toast while the
        // create screen stays open.
        server.put("mobilelearn.example/gas/course/create", "{\"result\":0,\"errorMsg\":\"Name taken\"}");
        // An empty JSON body with CLIENT_CREATE_COURSE opens CreateCourseActivity.
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, fromPage("CLIENT_CREATE_COURSE", "{}")).setup().get();
        create.nameEdit.setText("Optics");
        // findText from GroupTaskActivityTest finds the view showing the save label in the content
        // tree.
        GroupTaskActivityTest.findText(create.findViewById(android.R.id.content), create.getString(R.string.save)).performClick();
        await(() -> "Name taken".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!create.isFinishing());

        server.put("mobilelearn.example/gas/course/create", "{\"result\":1,\"data\":{\"id\":\"c9\"}}");
        GroupTaskActivityTest.findText(create.findViewById(android.R.id.content), create.getString(R.string.save)).performClick();
        // Success must both close the create screen and make the hub request course info again.
        await(() -> create.isFinishing() && courseLoads() > loads);
        assertEquals("Optics", server.request("mobilelearn.example/gas/course/create").fields.get("name"));
        assertTrue(!hub.isFinishing());
    }

    @Test
    public void theCourseBarOfACourseGroupListsTheTeachersLinkedCourseAndOpensItsClass() throws Exception {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // A cached course list saved in preferences under the account's uid; its entry with key c5
        // is the course that relatedCourses names below.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), CourseStore.PREFS_NAME, uid,
                "[{\"cataid\":\"100000002\",\"key\":\"c5\",\"content\":{\"id\":\"c5\",\"name\":\"Optics\"}}]");
        server.put("mobilelearn.example/chat/relatedCourses", "{\"status\":1,\"data\":[{\"courseid\":\"c5\"}]}");
        // Course c5 has two classes, k5 and k6, which TeacherCourseActivity lists under the course
        // name.
        server.put("mobilelearn.example/gas/course/info", "{\"result\":1,\"data\":{\"id\":\"c5\",\"name\":\"Optics\","
                + "\"clazzList\":[{\"id\":\"k5\",\"name\":\"Lenses 1\"},{\"id\":\"k6\",\"name\":\"Lenses 2\"}]}}");
        // The IM group g-12, created and joined here, is the course chat that the intent below
        // opens by imGroupName.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-12", "Algebra", "{\"courseId\":\"c2\"}", "t-1"));
        EMClient.getInstance().groupManager().joinGroup("g-12");
        ChatCourseInfo info = JsonParser.getInstance().fromJson("{\"courseid\":\"c2\",\"classid\":\"k2\",\"chatid\":\"g-12\","
                + "\"coursename\":\"Algebra\",\"isTeacher\":true}", ChatCourseInfo.class);
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseChatActivity.class).putExtra("chatCourseInfo", info).putExtra("imGroupName", "g-12")).setup().get();
        // Waits until the chat has filled its course list from relatedCourses.
        await(() -> !chat.courseList.isEmpty());

        chat.countView.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), opened.getComponent().getClassName());
        TeacherCourseActivity course = Robolectric.buildActivity(TeacherCourseActivity.class, opened).setup().get();
        // Three rows: the course name Optics at index 0, then class k5 at 1 and k6 at 2.
        await(() -> course.clazzLayout.getChildCount() == 3);
        assertEquals("Optics", ((TextView) course.clazzLayout.getChildAt(0)).getText().toString());

        // Index 2 is the second class, so the hub must open on k6 with course c5.
        course.clazzLayout.getChildAt(2).performClick();
        Intent clazz = shadowOf(course).getNextStartedActivity();
        assertEquals(GroupTaskActivity.class.getName(), clazz.getComponent().getClassName());
        assertEquals("k6", ((Clazz) clazz.getParcelableExtra("clazz")).id);
        assertEquals("c5", ((Course) clazz.getParcelableExtra("course")).id);
    }

    @Test
    public void aClassDiscussionOpensTheTopicsOfTheClassBoard() throws Exception {
        GroupTaskActivity hub = openHub();
        // clickTask from GroupTaskActivityTest taps the task labelled with the discussion string
        // and returns the intent it starts.
        Intent discussion = GroupTaskActivityTest.clickTask(hub, hub.getString(R.string.attach_discuss_mission));
        ClassTopicDiscussionActivity activity = Robolectric.buildActivity(ClassTopicDiscussionActivity.class, discussion).setup().get();

        // The discussion screen hands straight on to TopicListActivity with the class board id and
        // finishes itself.
        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("b1", topics.getStringExtra("bbsId"));
        // A non-null resolve confirms that the started activity is declared, which the recorded
        // intent alone would not show.
        assertNotNull(activity.getPackageManager().resolveActivity(topics, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeClassesReorderedAreSavedAndTheListReloadsInTheNewOrder() throws Exception {
        server.put("mobilelearn.example/gas/clazz/list", "{\"result\":1,\"data\":[{\"id\":\"k1\",\"name\":\"Class A\"},"
                + "{\"id\":\"k2\",\"name\":\"Class B\"},{\"id\":\"k3\",\"name\":\"Class C\"}]}");
        // Role 1 with course c1 is passed to the manage screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsListManageActivity.class)
                .putExtra("courseId", "c1").putExtra("role", 1);
        GroupsListManageActivity manage = Robolectric.buildActivity(GroupsListManageActivity.class, intent).setup().get();
        await(() -> manage.clazzList.size() == 3);
        // swipe from GroupsListManageActivityTest acts on row 1 and returns the intent that starts
        // the sort screen.
        Intent sort = GroupsListManageActivityTest.swipe(manage, 1);
        ClazzSortActivity activity = Robolectric.buildActivity(ClazzSortActivity.class, sort).setup().get();
        await(() -> activity.clazzes.size() == 3);

        // Dropping the item at 2 onto 0 turns A, B, C into C, A, B.
        activity.clazzListView.drop(2, 0);
        assertEquals("Class C", activity.adapter.getItem(0).getName());
        server.put("mobilelearn.example/gas/clazz/sort", "{\"status\":true}");
        // The list answer is replaced with the new order so that the reload after saving can be
        // observed.
        server.put("mobilelearn.example/gas/clazz/list", "{\"result\":1,\"data\":[{\"id\":\"k3\",\"name\":\"Class C\"},"
                + "{\"id\":\"k1\",\"name\":\"Class A\"},{\"id\":\"k2\",\"name\":\"Class B\"}]}");
        GroupTaskActivityTest.findText(activity.findViewById(android.R.id.content), activity.getString(R.string.comment_done)).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StandInServer.Recorded saved = server.request("mobilelearn.example/gas/clazz/sort");
        // The saved order is sent as comma-joined ids, k3,k1,k2, with course c1.
        assertEquals("c1 k3,k1,k2", saved.fields.get("courseid") + " " + saved.fields.get("clazzids"));

        // The result is delivered to the manage screen for the same intent it started, which makes
        // it reload the list.
        shadowOf(manage).receiveResult(sort, Activity.RESULT_OK, null);
        await(() -> "k3".equals(manage.clazzList.get(0).getId()));
        assertEquals("k2", manage.clazzList.get(2).getId());
    }

    @Test
    public void twoChaptersPickedArePublishedToTheClass() throws Exception {
        // Three knowledge nodes: Waves 1 and Optics 2 at layer 1, and Lenses 3 at layer 2 under
        // node 2.
        server.put("mooc1-api.example/subject/list", "{\"result\":1,\"data\":[{\"knowledge\":{\"data\":["
                + "{\"id\":1,\"name\":\"Waves\",\"layer\":1},{\"id\":2,\"name\":\"Optics\",\"layer\":1},"
                + "{\"id\":3,\"name\":\"Lenses\",\"layer\":2,\"parentnodeid\":2}]}}]}");
        server.put("mobilelearn.example/gas/task/addchapters", "{\"result\":1,\"data\":{\"aid\":\"a7\"}}");
        GroupTaskActivity hub = openHub();
        Intent selector = GroupTaskActivityTest.clickTask(hub, hub.getString(R.string.course_task_chapter));
        CourseChapterSelectorActivity activity = Robolectric.buildActivity(CourseChapterSelectorActivity.class, selector).setup().get();
        // All three nodes, the child included, appear as rows in the list.
        await(() -> activity.chapterListView.getCount() == 3);

        activity.chapterListView.performItemClick(null, 0, 0);
        // Rows 0 and 2 are ids 1 and 3, so the request must carry knowledgeids 1,3.
        activity.chapterListView.performItemClick(null, 2, 2);
        activity.confirmButton.performClick();
        // The screen finishes at once on confirm, before the request is seen, which is why the
        // request is awaited only afterwards.
        assertTrue(activity.isFinishing());
        await(() -> server.request("mobilelearn.example/gas/task/addchapters") != null);
        StandInServer.Recorded added = server.request("mobilelearn.example/gas/task/addchapters");
        // Course c1, class k1, chapter course c1 and the picked ids 1,3 joined in row order.
        assertEquals("c1 k1 c1 1,3", added.fields.get("courseid") + " " + added.fields.get("clazzid") + " "
                + added.fields.get("chaptercourseid") + " " + added.fields.get("knowledgeids"));
    }

    @Test
    public void theClassChatIsMadeWithOneTapAndOpensAsTheCourseChat() throws Exception {
        server.put("mobilelearn.example/gas/course/info", COURSE);
        // An empty group list in the class info means the class has no chat yet.
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"group\":[]}}");
        // The server answers the group creation with the id g-31, matching the IM group joined
        // below.
        server.put("learn.example/group/createGroup", "{\"result\":1,\"msg\":{\"groupid\":\"g-31\"}}");
        // The IM group that the app's server makes for the class, with its creator in it.
        EMClient.getInstance().groupManager().createGroup(new EMGroup("g-31", "Class A", "{}",
                AccountManager.getInstance().getAccount().getUid()));
        EMClient.getInstance().groupManager().joinGroup("g-31");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity manager = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();
        // Both the class info and the course must be loaded before the toolbar action chooses
        // where to go.
        await(() -> manager.classInfo != null && manager.clazz.course != null);

        // With no chat yet, the right action opens the one-tap chat screen.
        manager.toolbar.getRightAction().performClick();
        Intent oneTap = shadowOf(manager).getNextStartedActivity();
        assertEquals(OnKeyChatActivity.class.getName(), oneTap.getComponent().getClassName());
        assertNotNull(manager.getPackageManager().resolveActivity(oneTap, 0));
        OnKeyChatActivity activity = Robolectric.buildActivity(OnKeyChatActivity.class, oneTap).setup().get();
        activity.createButton.performClick();
        await(activity::isFinishing);

        // The new group is named after the class.
        assertEquals("Class A", server.request("learn.example/group/createGroup").fields.get("groupname"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g-31", chat.getStringExtra("imGroupName"));
        assertEquals("k1", ((ChatCourseInfo) chat.getParcelableExtra("chatCourseInfo")).getClassid());
        // The manager now holds the new chat id, so its next tap goes straight to the course chat.
        assertEquals("g-31", manager.clazz.chatid);
        manager.toolbar.getRightAction().performClick();
        assertEquals(CourseChatActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page's CLIENT_CLASS_GROUP_TASK for the course: what its screen opened once loaded, or null when it stayed. */
    private Intent openClassTasks(String courseId) throws Exception {
        // needLoad 1 with the course id in key makes the screen fetch the course from the server.
        Intent intent = fromPage("CLIENT_CLASS_GROUP_TASK", "{\"key\":\"" + courseId + "\",\"needLoad\":1}");
        assertEquals(courseId, intent.getStringExtra("key"));
        ClassGroupTaskActivity activity = Robolectric.buildActivity(ClassGroupTaskActivity.class, intent).setup().get();
        // The first child of the content view is the text that turns to loading_failed when the
        // server refuses.
        TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Stops waiting on either outcome, so a refusal does not wait out the full timeout.
        await(() -> activity.isFinishing() || activity.getString(R.string.loading_failed).contentEquals(text.getText()));
        return activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
    }

    /** The screen that a web page's call opens. */
    private static Intent fromPage(String protocol, String json) {
        // A bare inline page is enough, because the bridge is called directly rather than from
        // script.
        WebViewerParams page = new WebViewerParams();
        page.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", page)).setup().get();
        // Creates an instance of the fragment's inner bridge class and posts the protocol as the
        // page's script would.
        web.fragment.new JsInterfaceBridge().postNotification(protocol, json);
        // Runs the posted work so that the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getNextStartedActivity();
    }

    private GroupTaskActivity openHub() throws Exception {
        server.put("mobilelearn.example/gas/grouptask/course", COURSE);
        server.put("mobilelearn.example/gas/course/info", COURSE);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        GroupTaskActivity hub = Robolectric.buildActivity(GroupTaskActivity.class, new Intent()).setup().get();
        // The title shows Class A only once COURSE has been loaded and its first class chosen.
        await(() -> "Class A".contentEquals(hub.toolbar.getTitleView().getText()));
        return hub;
    }

    private int courseLoads() {
        // Counts every course info request recorded since the server started, so the value only
        // grows within a test.
        return (int) server.requests().stream().filter(r -> r.path.equals("gas/course/info")).count();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round to run
        // posted callbacks.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check turns a timeout into an assertion failure.
        assertTrue(done.getAsBoolean());
    }
}
