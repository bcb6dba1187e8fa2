/*
 * Drives GroupTaskManagerActivity and the screens it opens, AddStudentActivity,
 * ClassManageSearchActivity and TeacherClassGroupManagerActivity, against a StandInServer filled
 * per test with canned JSON. Each test builds the manager through an intent carrying classId k1,
 * courseId c1 and the class name, waits for the class details and students to load, then acts on
 * header views, swipe menus or rows. Screens it starts are built by hand from the recorded
 * intents, and their results are handed back with receiveResult, which makes the manager reload.
 * Routes are replaced mid-test so that reload sees the server's new state.
 */
package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.RowSwipe;
import com.elnoren.mobile.chat.ChatCourseInfo;

import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity;
import com.elnoren.mobile.fanya.ui.ClassManageSearchActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.contacts.sync.attention.AttentionManager;
import app.mobile.main.common.AppConstants;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * One class's management screen loads the class's details, then its students; its header opens
 * the groups, adding members, renaming and the QR code, a student's menu makes an assistant and a
 * student again, and a long tap gives a student points.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTaskManagerActivityTest {

    /**
     * One server per test, started before and stopped after each, so routes never carry over.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Global to the JVM, so stopServer clears it; every route put below is answered by this
        // server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        // Logging out resets the shared AccountManager that startServer logged in, before the
        // property is cleared and the server stops.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void loadsTheClassAndItsStudents() throws Exception {
        // manageinfo fills classInfo, and clazzperson answers with a single page (pageCount 1) of
        // two students.
        server.put("mobilelearn.example/gas/clazz/manageinfo",
                "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":2,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u1\",\"name\":\"Li\"},{\"uid\":\"u2\",\"name\":\"Wang\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity activity = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();

        // Waits up to about 5 s for the student list to fill, idling the main looper each pass.
        for (int i = 0; i < 100 && activity.students.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Class A", activity.classInfo.getClazzName());
        // students keeps one leading entry ahead of the server's people, so two students give a
        // size of 3 with Wang at index 2, and the adapter shows the same 3 rows.
        assertEquals(3, activity.students.size());
        assertEquals("Wang", activity.students.get(2).getName());
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void headerOpensGroupsMembersRenameAndQrCodeAndMakesAnAssistantAndAStudentAgain() throws Exception {
        server.put("mobilelearn.example/gas/course/info",
                "{\"result\":1,\"data\":{\"id\":\"c1\",\"role\":1,\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}}");
        server.put("mobilelearn.example/gas/clazz/manageinfo",
                "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":1,\"addStudentBycouseSet\":1,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u2\",\"name\":\"Wang\",\"role\":4}]}}");
        server.put("mobilelearn.example/clazz/qrcode/manage", "{\"data\":[{\"url\":\"http://qr.example/k1\"}]}");
        server.put("mobilelearn.example/gas/assistant/add", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        GroupTaskManagerActivity activity = Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();
        // The header is used only once the course info has set role 1 and Wang is loaded, at index
        // 1 after the leading entry.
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

        // The top container fetches the manage QR code url before shareDialog exists, so the loop
        // waits for the dialog.
        activity.header.topContainerView.performClick();
        for (int i = 0; i < 100 && activity.shareDialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.shareDialog.isShowing());

        // Wang's model object is kept so the role change shows on it: 4 from the JSON, 3 once the
        // set-assistant reply is handled.
        ClassManageStudent wang = activity.students.get(1);
        // RowSwipe.tap works the swipe menu of adapter row 1 and taps the action with the given
        // label.
        RowSwipe.tap(activity.recyclerView, 1, activity.getString(R.string.group_manager_setting_assistant));
        for (int i = 0; i < 100 && wang.getRole() != 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, wang.getRole());
        StandInServer.Recorded add = server.request("mobilelearn.example/gas/assistant/add");
        assertEquals("gas/assistant/add", add.path);

        // The list is laid out anew, so the row's menu follows the role.
        server.put("mobilelearn.example/gas/assistant/cancel", "{\"status\":true}");
        RowSwipe.tap(activity.recyclerView, 1, activity.getString(R.string.group_manager_cancel_assistant));
        await(() -> wang.getRole() == 4);
        assertTrue(server.request("mobilelearn.example/gas/assistant/cancel").query.endsWith("uid=u2"));
        // After the cancel, the row's first swipe action is set-assistant again, so the menu
        // follows the current role.
        assertEquals(activity.getString(R.string.group_manager_setting_assistant), RowSwipe.open(activity.recyclerView, 1).get(0));
    }

    @Test
    public void aStudentIsDeletedFromHisSwipeMenuAndAnothersAvatarOpensHisProfile() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo",
                "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":2,\"addStudentBycouseSet\":1,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u1\",\"personId\":\"p1\",\"name\":\"Li\"},{\"uid\":\"u2\",\"personId\":\"p2\",\"name\":\"Wang\"}]}}");
        server.put("mobilelearn.example/gas/clazzperson/delete", "{\"status\":true}");
        GroupTaskManagerActivity activity = openClass();
        await(() -> activity.students.size() == 3);

        // Row 2, Wang, offers only Delete in its swipe menu.
        assertEquals("[Delete]", RowSwipe.open(activity.recyclerView, 2).toString());
        RowSwipe.tap(activity.recyclerView, 2, "Delete");
        // The route is swapped before the confirm, so the reload after the delete lists Li alone,
        // which brings students from 3 to 2.
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u1\",\"personId\":\"p1\",\"name\":\"Li\"}]}}");
        // The confirm dialog's button is found by its text; clickText clicks every view showing
        // that text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        await(() -> activity.students.size() == 2);
        assertTrue(server.request("mobilelearn.example/gas/clazzperson/delete").query.endsWith("personid=p2"));
        // A row's child 1 shows the name, two spaces and the points; Li has no integral in the
        // JSON, so 0 is shown.
        assertEquals("Li  0", ((TextView) ((ViewGroup) activity.recyclerView.getChildAt(1)).getChildAt(1)).getText().toString());

        ((ViewGroup) activity.recyclerView.getChildAt(1)).getChildAt(0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1 " + AppConstants.FROM_CLASS_MEMBER + " k1", profile.getStringExtra("puid") + " "
                + profile.getIntExtra(AppConstants.EXTRA_FROM, 0) + " " + ((ChatCourseInfo) profile.getParcelableExtra("clazzData")).getClassid());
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
        // The row is created and bound by hand at position 1, Wang, so the long tap needs no
        // layout pass.
        RecyclerView.ViewHolder row = rows.createViewHolder(activity.recyclerView, 0);
        rows.bindViewHolder(row, 1);
        row.itemView.performLongClick();
        // Picking the dialog's item at index 13 must send score=3 and raise Wang's integral from 4
        // to 7.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        ClassManageStudent wang = activity.students.get(1);
        for (int i = 0; i < 100 && wang.getIntegral() == 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(7, wang.getIntegral());
        assertTrue(server.request("score-service.example/score/add").query.contains("score=3"));
    }

    @Test
    public void twoOfTheUnitsPeopleAreAddedAndTheClassReloads() throws Exception {
        // The unit's people list has three users, of which the test selects two.
        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u7\",\"name\":\"Zhao Lei\"},"
                + "{\"uid\":\"u8\",\"name\":\"Qian Yu\"},{\"uid\":\"u9\",\"name\":\"Sun Mei\"}]},\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":0,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson/add", "{\"result\":1}");
        GroupTaskManagerActivity activity = openClass();
        // With studentCount 0 and no clazzperson route, loaded class details are the signal that
        // the screen is ready.
        await(() -> activity.classInfo != null);

        activity.header.addMemberView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class, opened).setup().get();
        await(() -> add.listView.getAdapter() != null);
        ListAdapter people = add.listView.getAdapter();
        assertEquals(3, people.getCount());
        for (int i = 0; i < people.getCount(); i++) {
            // The adapter's items compare equal to names, so people are selected by name rather
            // than by position.
            if ("Zhao Lei".equals(people.getItem(i)) || "Qian Yu".equals(people.getItem(i))) {
                add.listView.performItemClick(null, i, i);
            }
        }
        add.addButton.performClick();
        // The add must finish the picker, and with RESULT_OK.
        await(add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String query = server.request("mobilelearn.example/gas/clazzperson/add").query;
        // The uids may come in either order and the comma may be sent encoded as %2C, so the regex
        // accepts each form.
        assertTrue(query, query.matches("courseid=c1&clazzid=k1&uids=(u7(,|%2C)u8|u8(,|%2C)u7)&membertype=0"));
        // Routes are replaced before the result reaches the manager, so its reload sees the two
        // new students: students grows to 3 with Qian Yu last.
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":2,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u7\",\"name\":\"Zhao Lei\"},{\"uid\":\"u8\",\"name\":\"Qian Yu\"}]}}");
        // Handing the picker's RESULT_OK back to the manager is what triggers the reload.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        await(() -> activity.students.size() == 3);
        assertEquals("Qian Yu", activity.students.get(2).getName());
    }

    @Test
    public void aRefusedAddIsToldAndTheScreenStays() throws Exception {
        // One saved contact gives the picker a single row at position 0; no unit persons route is
        // put here.
        AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Zhao Lei", "u7", null);
        // result 0 marks the refusal, and its msg must appear as the toast text.
        server.put("mobilelearn.example/gas/clazzperson/add", "{\"result\":0,\"msg\":\"Class is full\"}");
        Bundle args = new Bundle();
        args.putString("classId", "k1");
        args.putString("courseId", "c1");
        // The picker is built directly, with classId and courseId in a Bundle under "args".
        AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class, new Intent().putExtra("args", args)).setup().get();
        await(() -> add.listView.getAdapter() != null);
        add.listView.performItemClick(null, 0, 0);
        add.addButton.performClick();
        await(() -> "Class is full".equals(ShadowToast.getTextOfLatestToast()));

        // A refused add leaves the picker open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void theSearchBarFindsStudentsByNameAndOpensOne() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":2,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u1\",\"name\":\"Li\",\"integral\":2},{\"uid\":\"u2\",\"name\":\"Wang\",\"integral\":5}]}}");
        GroupTaskManagerActivity activity = openClass();
        await(() -> activity.students.size() == 3);

        // The list's first header view opens the search screen.
        activity.recyclerView.headerViews.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(opened, 0));
        ClassManageSearchActivity search = Robolectric.buildActivity(ClassManageSearchActivity.class, opened).setup().get();
        search.searchEdit.setText("Wa");
        // Typing "Wa" filters by name to Wang alone, shown as the name, two spaces and 5 points.
        await(() -> search.resultLayout.getChildCount() == 1);
        assertEquals("Wang  5", ((TextView) search.resultLayout.getChildAt(0)).getText().toString());
        // Checked without waiting, so a query with no match must clear the results at once.
        search.searchEdit.setText("Zhou");
        assertEquals(0, search.resultLayout.getChildCount());

        search.searchEdit.setText("Li");
        search.resultLayout.getChildAt(0).performClick();
        WebViewerParams page = shadowOf(search).getNextStartedActivity().getParcelableExtra("webViewerParams");
        // Tapping a result opens the student detail page for class k1, course c1 and uid u1.
        assertTrue(page.url, page.url.contains("student/detail?classId=k1&courseId=c1&uid=u1"));
        // The student list was asked for group 0, page 1, 20 per page.
        assertTrue(server.request("mobilelearn.example/gas/clazzperson").query.contains("groupid=0&page=1&pageSize=20"));
    }

    @Test
    public void groupsAreMadeRenamedAndDismissedFromTheHeader() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":0,\"group\":[]}}");
        GroupTaskManagerActivity activity = openClass();
        await(() -> activity.classInfo != null);
        activity.header.groupManageView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        TeacherClassGroupManagerActivity manager = Robolectric.buildActivity(TeacherClassGroupManagerActivity.class, opened).setup().get();

        // The create route is replaced before each create so Alpha gets groupId 1 and Beta groupId
        // 2.
        server.put("mobilelearn.example/gas/clazzgroup/create", "{\"result\":1,\"data\":{\"groupId\":1,\"groupName\":\"Alpha\"}}");
        manager.createButton.performClick();
        editGroup(manager, "Alpha");
        server.put("mobilelearn.example/gas/clazzgroup/create", "{\"result\":1,\"data\":{\"groupId\":2,\"groupName\":\"Beta\"}}");
        manager.createButton.performClick();
        editGroup(manager, "Beta");
        // Stripping everything up to the last & leaves the final query field; the most recent
        // create must be name=Beta.
        assertEquals("name=Beta", server.request("mobilelearn.example/gas/clazzgroup/create").query.replaceAll(".*&", ""));
        assertEquals(2, manager.groupLayout.getChildCount());

        server.put("mobilelearn.example/gas/clazzgroup/rename", "{\"result\":1}");
        ((ViewGroup) manager.groupLayout.getChildAt(0)).getChildAt(1).performClick();
        editGroup(manager, "Gamma");
        assertTrue(server.request("mobilelearn.example/gas/clazzgroup/rename").query.endsWith("groupid=1&name=Gamma"));
        // Child 0 shows the name with the member count in brackets.
        assertEquals("Gamma (0)", ((TextView) ((ViewGroup) manager.groupLayout.getChildAt(0)).getChildAt(0)).getText().toString());

        server.put("mobilelearn.example/gas/clazzgroup/dismiss", "{\"status\":true}");
        // manageinfo is changed to list only Gamma, so the reload after the dismiss matches the
        // server.
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":0,"
                + "\"group\":[{\"groupId\":1,\"groupName\":\"Gamma\"}]}}");
        ((ViewGroup) manager.groupLayout.getChildAt(1)).getChildAt(2).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), manager.getString(R.string.grouplist_Dismiss));
        await(() -> manager.groupLayout.getChildCount() == 1);
        assertTrue(server.request("mobilelearn.example/gas/clazzgroup/dismiss").query.endsWith("groupid=2"));

        // Even a canceled result makes the manager reload its class details, bringing its group
        // list down to Gamma alone.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null);
        await(() -> activity.classInfo.getGroup().size() == 1);
        assertEquals("Gamma", activity.classInfo.getGroup().get(0).getGroupName());
    }

    @Test
    public void aTapOnAStudentRowOpensItsPageAndALongTapGivesPoints() throws Exception {
        server.put("mobilelearn.example/gas/clazz/manageinfo", "{\"result\":1,\"data\":{\"clazzName\":\"Class A\",\"studentCount\":1,\"group\":[]}}");
        server.put("mobilelearn.example/gas/clazzperson", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                + "\"list\":[{\"uid\":\"u2\",\"name\":\"Wang\",\"url\":\"https://mobilelearn.example/u2\"}]}}");
        GroupTaskManagerActivity activity = openClass();
        await(() -> activity.students.size() == 2);
        // Measured and laid out so the RecyclerView has rows to tap; child 1 is Wang, after the
        // leading entry.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 480, 1600);

        activity.recyclerView.getChildAt(1).performClick();
        WebViewerParams page = shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
        // The tap opens the detail page for class k1, course c1 and uid u2.
        assertTrue(page.url, page.url.contains("student/detail?classId=k1&courseId=c1&uid=u2"));
        activity.recyclerView.getChildAt(1).performLongClick();
        // A long tap on a laid-out row shows the points dialog too.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private GroupTaskManagerActivity openClass() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTaskManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "Class A");
        return Robolectric.buildActivity(GroupTaskManagerActivity.class, intent).setup().get();
    }

    /** Types the name into the group editor the manager just opened, saves, and hands its result back. */
    private static void editGroup(TeacherClassGroupManagerActivity manager, String name) throws Exception {
        // The intent the manager started for the editor is reused in receiveResult, so the manager
        // can match the result to its request.
        Intent opened = shadowOf(manager).getNextStartedActivity();
        ClassManageGroupEditActivity editor = Robolectric.buildActivity(ClassManageGroupEditActivity.class, opened).setup().get();
        editor.nameEdit.setText(name);
        editor.saveButton.performClick();
        await(editor::isFinishing);
        shadowOf(manager).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Polls up to 100 times 50 ms, idling the main looper each pass; a last idle runs anything
     * posted by the step that met the condition. A timeout ends silently, leaving the asserts to
     * fail.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks every TextView under view whose text equals the string, not just the first, and keeps
     * searching children after a match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Pops the next started intent, checks its target class, and checks that it resolves, which
     * needs the screen declared.
     */
    private static void assertOpened(GroupTaskManagerActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
    }
}
