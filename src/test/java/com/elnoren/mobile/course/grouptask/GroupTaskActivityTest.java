/*
 * Drives GroupTaskActivity under Robolectric against a StandInServer whose routes each test fills
 * with canned JSON before the screen is built. Setup points ApiUrls.SERVER_PROPERTY at the server
 * and logs in, and teardown undoes both. Each test waits for the course to load in bounded loops
 * that sleep and idle the main looper, then acts through helpers. clickTask opens the add-task
 * popup and picks a row by its text, toolbarMenu fires a toolbar popup item, and findText and
 * findList search view trees depth first. Started screens are read back from the shadow's queue of
 * started intents, and sent requests from the server's record.
 */
package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.main.classroom.helper.dialog.ShareDialog;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The class task hub opened as CLIENT_OPEN_GROUP_TASK opens it: it loads the user's group task
 * course, lists the first class's tasks, and its task menu publishes a sign-in, a vote, a quiz, a
 * grading, a discussion, a live, a timer and a whiteboard, uploads resources, photos and videos,
 * and casts the PPT; a task row opens its page, its QR code icon shows the class's code, and a
 * group's label folds its tasks; the materials picked from the user's resources are added to the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTaskActivityTest {

    /**
     * One server per test, created in startServer and stopped in stopServer, so routes put by one
     * test never reach the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // The property is global to the JVM, which is why stopServer clears it again; every route
        // put below is answered by this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Each test starts logged in; stopServer logs out again so the shared AccountManager does
        // not carry the session into the next test.
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        // The property is cleared before the server stops, so no later test reaches a stopped
        // server through a stale value.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void listsTheClassTasksAndPublishesASignIn() throws Exception {
        // The course names one class, k1 "Class A", so the toolbar shows that name and task urls
        // carry courseId=c1 and classId=k1; both course routes answer with it.
        String course = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}";
        server.put("mobilelearn.example/gas/grouptask/course", course);
        server.put("mobilelearn.example/gas/course/info", course);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[{\"aid\":\"a1\",\"typeTitle\":\"Vote 1\",\"status\":1}]}");
        GroupTaskActivity activity = Robolectric.buildActivity(GroupTaskActivity.class, new Intent()).setup().get();

        // Waits at most 100 × 50 ms, about 5 s, idling the main looper each pass so replies posted
        // to it are handled. missionFragment is checked first because adapterCount reads its view;
        // if the loop runs out, the asserts below fail.
        for (int i = 0; i < 100 && (activity.missionFragment == null || adapterCount(activity) == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Class A", activity.toolbar.getTitleView().getText().toString());
        assertEquals(1, adapterCount(activity));

        activity.findViewById(R.id.mission_add).performClick();
        // mission_add shows the task menu as a PopupWindow, which the application shadow records
        // as the latest one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        View signIn = findText(menu.getContentView(), activity.getString(R.string.attach_sign_in));
        assertNotNull(signIn);
        signIn.performClick();

        // getNextStartedActivity pops the intent the click started; the web viewer gets its url in
        // the "webViewerParams" parcelable.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), started.getComponent().getClassName());
        WebViewerParams params = started.getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().contains("courseId=c1&classId=k1"));
    }

    @Test
    public void eachTaskActionOpensItsScreen() throws Exception {
        String course = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}";
        server.put("mobilelearn.example/gas/grouptask/course", course);
        server.put("mobilelearn.example/gas/course/info", course);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        GroupTaskActivity activity = Robolectric.buildActivity(GroupTaskActivity.class, new Intent()).setup().get();
        // The empty task list leaves no rows to wait for, so the title turning to the class name
        // marks the course as loaded.
        for (int i = 0; i < 100 && !"Class A".contentEquals(activity.toolbar.getTitleView().getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each row pairs a menu label's string id with the screen it must start; the loop also
        // checks that the intent resolves through the package manager, so each target must be
        // declared.
        Object[][] actions = {
                {R.string.attach_vote, WebAppCommonViewer.class},
                {R.string.attach_test_mission, WebAppCommonViewer.class},
                {R.string.attach_grade, WebAppCommonViewer.class},
                {R.string.attach_live, WebAppCommonViewer.class},
                {R.string.attach_discuss_mission, ClassTopicDiscussionActivity.class},
                {R.string.att_class_task_timer, WebAppViewerActivity.class},
                {R.string.course_task_white_board, WebAppViewerActivity.class},
                {R.string.attach_datum, ResourceSelectorActivity.class},
                {R.string.attach_picture, AlbumActivity.class},
        };
        for (Object[] action : actions) {
            Intent started = clickTask(activity, activity.getString((Integer) action[0]));
            assertEquals(((Class<?>) action[1]).getName(), started.getComponent().getClassName());
            assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
        }
        Intent video = clickTask(activity, activity.getString(R.string.attach_video));
        assertEquals(Intent.ACTION_GET_CONTENT, video.getAction());
        assertEquals("video/*", video.getType());

        // The toolbar's menu casts the PPT to the classroom screen and opens the class management.
        ClassCastScreenManager.getInstance().setStatus(0);
        toolbarMenu(activity, R.string.group_task_screen_cast);
        assertEquals(1, ClassCastScreenManager.getInstance().getStatus());
        // The management screen is told the course through the "courseId" extra, c1 from the
        // course JSON.
        Intent manage = toolbarMenu(activity, R.string.group_task_manager);
        assertEquals(GroupsListManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("c1", manage.getStringExtra("courseId"));
    }

    @Test
    public void aTaskRowOpensItsPageShowsTheClassCodeAndFoldsItsGroup() throws Exception {
        String course = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}";
        server.put("mobilelearn.example/gas/grouptask/course", course);
        server.put("mobilelearn.example/gas/course/info", course);
        // Both tasks sit in group "Week 1", so the list shows three rows: the group label at
        // position 0, then a1 and a2. Only a1 carries a url, which its row must open unchanged.
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":["
                + "{\"aid\":\"a1\",\"typeTitle\":\"Sign-in\",\"status\":1,\"activityTranMode\":2,"
                + "\"url\":\"https://mobilelearn.example/widget/sign?activeId=a1\",\"group\":{\"name\":\"Week 1\"}},"
                + "{\"aid\":\"a2\",\"typeTitle\":\"Vote\",\"status\":1,\"group\":{\"name\":\"Week 1\"}}]}");
        // The QR code route gives invite code K7, which the share dialog must show as "Invite
        // code: K7".
        server.put("mobilelearn.example/clazz/qrcode", "{\"data\":[{\"invitecode\":\"K7\"}]}");
        GroupTaskActivity activity = openFromPage();
        for (int i = 0; i < 100 && (activity.missionFragment == null || adapterCount(activity) < 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a measure and layout pass the RecyclerView has no child views to click; 480 by
        // 1600 lays out all three rows.
        RecyclerView list = (RecyclerView) activity.missionFragment.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        // Child 1 is the a1 sign-in row, right after the group label.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://mobilelearn.example/widget/sign?activeId=a1",
                ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());

        list.getChildAt(1).findViewById(R.id.iv_code2).performClick();
        // The dialog appears only after the QR code reply, so the loop waits for a ShareDialog to
        // be the latest dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite code: K7"));

        // Folding the label at position 0 hides both tasks of its group, so the count drops from 3
        // to 1.
        list.getChildAt(0).findViewById(R.id.tv_fold).performClick();
        assertEquals(1, adapterCount(activity));
    }

    @Test
    public void twoMaterialsPickedAreAddedToTheClass() throws Exception {
        String course = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}";
        server.put("mobilelearn.example/gas/grouptask/course", course);
        server.put("mobilelearn.example/gas/course/info", course);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        // Three resources come back from the search; the test picks positions 0 and 2, r1 and r3,
        // and leaves r2 out.
        server.put("mooc1-api.example/resource/search", "{\"result\":1,\"data\":["
                + "{\"cataid\":\"100000015\",\"key\":\"r1\",\"content\":{\"name\":\"Algebra notes\"}},"
                + "{\"cataid\":\"100000015\",\"key\":\"r2\",\"content\":{\"name\":\"Algebra slides\"}},"
                + "{\"cataid\":\"100000015\",\"key\":\"r3\",\"content\":{\"name\":\"Geometry\"}}]}");
        server.put("study-api.example/gas/task/addresources", "{\"result\":1,\"data\":1}");
        GroupTaskActivity activity = openFromPage();
        for (int i = 0; i < 100 && !"Class A".contentEquals(activity.toolbar.getTitleView().getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent picker = clickTask(activity, activity.getString(R.string.attach_datum));
        // Robolectric only records started intents, so the picker is built by hand from the intent
        // the menu started.
        ResourceSelectorActivity materials = Robolectric.buildActivity(ResourceSelectorActivity.class, picker).setup().get();
        ViewGroup screen = materials.findViewById(android.R.id.content);
        ListView list = null;
        // findList runs again on each pass because the ListView may appear only once the search
        // reply is shown; the loop ends when it holds all three resources.
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getCount() < 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(screen);
        }
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        // Tapping Done must finish the picker and send the picked items to gas/task/addresources.
        findText(screen, activity.getString(R.string.comment_done)).performClick();
        assertTrue(materials.isFinishing());
        StandInServer.Recorded added = null;
        for (int i = 0; i < 100 && added == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Polled until the add request is recorded, matched on its path alone without the
            // host.
            added = server.requests().stream().filter(r -> r.path.equals("gas/task/addresources")).findFirst().orElse(null);
        }
        // Both ids are joined in one string so a failure shows course and class together.
        assertEquals("c1 k1", added.fields.get("courseid") + " " + added.fields.get("clazzid"));
        // The regex requires r1 before r3 in the "resources" field, which also serves as the
        // failure message.
        assertTrue(added.fields.get("resources"), added.fields.get("resources").matches(".*\"key\":\"r1\".*\"key\":\"r3\".*"));
        assertTrue(!added.fields.get("resources").contains("r2"));
    }

    @Test
    public void twoFilesFromAComputerAreAddedToTheClass() throws Exception {
        String course = "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"Group tasks\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}";
        server.put("mobilelearn.example/gas/grouptask/course", course);
        server.put("mobilelearn.example/gas/course/info", course);
        server.put("mobilelearn.example/gas/task/list", "{\"result\":1,\"data\":[]}");
        server.put("study-api.example/gas/task/addresources", "{\"result\":1,\"data\":1}");
        GroupTaskActivity activity = openFromPage();
        for (int i = 0; i < 100 && !"Class A".contentEquals(activity.toolbar.getTitleView().getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The computer-files entry opens a web page; the files chosen there come back to the app
        // as a CLIENT_WEB_EXTRAINFO notification.
        Intent opened = clickTask(activity, activity.getString(R.string.attach_local_pc_file));
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        // Posts through the page's bridge a CX_SELECT_CLOUDRES notice with two files, f1 plan.pdf
        // and f2 slides.ppt.
        page.fragment.new JsInterfaceBridge().postNotification("CLIENT_WEB_EXTRAINFO", "{\"typeflag\":\"CX_SELECT_CLOUDRES\",\"info\":["
                + "{\"name\":\"plan.pdf\",\"resid\":\"f1\",\"isfile\":true},{\"name\":\"slides.ppt\",\"resid\":\"f2\",\"isfile\":true}]}");
        StandInServer.Recorded added = null;
        for (int i = 0; i < 100 && added == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            added = server.request("study-api.example/gas/task/addresources");
        }
        assertEquals("c1 k1", added.fields.get("courseid") + " " + added.fields.get("clazzid"));
        // Each file's resid must appear as its key, followed by its name, in the order the files
        // were sent.
        assertTrue(added.fields.get("resources"), added.fields.get("resources").matches(".*\"key\":\"f1\".*plan\\.pdf.*\"key\":\"f2\".*slides\\.ppt.*"));
    }

    /** The hub as a page opens it, with CLIENT_OPEN_GROUP_TASK through the web screen's bridge. */
    private static GroupTaskActivity openFromPage() {
        // A minimal inline html page lets the web screen set up its fragment and bridge without
        // loading anything.
        WebViewerParams page = new WebViewerParams();
        page.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", page)).setup().get();
        // The empty JSON object is the whole payload; the main looper is idled so the hub's start,
        // posted by the bridge, runs before its intent is read back.
        web.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_GROUP_TASK", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The hub is built from the intent the web screen started, so it gets exactly the extras
        // the bridge put on it.
        return Robolectric.buildActivity(GroupTaskActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search for the first ListView; returns null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view, so the
        // cast never fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the toolbar's right-action popup and fires the listener for every item whose title
     * equals the given string, then returns the intent that started, or null when none did.
     */
    private static Intent toolbarMenu(GroupTaskActivity activity, int title) {
        activity.toolbar.getRightAction().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (activity.getString(title).contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the task menu afresh on each call, so it can be used repeatedly; a missing label or a
     * click that starts nothing fails with the label as the message.
     */
    static Intent clickTask(GroupTaskActivity activity, String title) {
        activity.findViewById(R.id.mission_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = findText(menu.getContentView(), title);
        assertNotNull(title, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(title, started);
        return started;
    }

    /**
     * Returns 0 while the fragment has no view yet, so the wait loops can call it before the list
     * exists.
     */
    private static int adapterCount(GroupTaskActivity activity) {
        View list = activity.missionFragment.getView();
        return list == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /**
     * Depth-first, returns the first TextView whose text equals the string exactly, or null;
     * contentEquals compares the characters, so styled text still matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
