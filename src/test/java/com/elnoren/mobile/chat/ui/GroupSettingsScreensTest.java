/*
 * Drives a group chat's settings screens under Robolectric. Each test opens, through openSettings,
 * the settings of a group that the logged-in user owns, reaches the sub-screens by clicking and
 * building the started intent with MessagesTab.open, and hands a sub-screen's result back with
 * receiveResult, because the result is not delivered on its own. Tests that load from the network
 * start their own StandInServer and clear the ApiUrls property in finally. The await helpers sleep
 * 20 ms and idle the main looper up to 100 times before asserting. newProcess drops the contact
 * stores' static instances so that the next use rebuilds them from what they saved.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.contacts.sync.dao.ContactDeptDao;
import app.contacts.sync.dao.ContactUnitDao;
import app.contacts.sync.dao.PersonsDeptsDao;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.contacts.sync.picker.ContactDeptActivity;
import app.core.contacts.sync.select.MemberSelectActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The screens of a group chat's settings: the owner renames the group from its name, adds the unit's people from the
 * header's invite opened first (and finds one there by a part of the name), finds members by a word from its search,
 * and reports the group from the footer; after a new process the unit loaded once is still listed there, in the address
 * book and in Add students, with the server's changes since (a person renamed, one moved to another department, one
 * removed from the unit), also after a further new process.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsScreensTest {

    @Test
    public void theOwnerRenamesTheGroupAndAnEmptyNameIsRefused() throws Exception {
        ConversationGroupDetailActivity settings = openSettings("g-71", "Study group");

        // Tapping the header's name starts the editor for a result under REQUEST_GROUP_NAME.
        settings.groupHeader.nameView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ConversationGroupDetailActivity.REQUEST_GROUP_NAME, opened.requestCode);
        GroupNameEditActivity edit = (GroupNameEditActivity) MessagesTab.open(opened.intent);
        // The editor starts with the current name.
        assertEquals("Study group", edit.nameEdit.getText().toString());
        // A single space counts as empty: saving is refused with a toast and the editor stays
        // open, so the name is checked after trimming.
        edit.nameEdit.setText(" ");
        edit.saveButton.performClick();
        assertEquals("群聊名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.nameEdit.setText("Exam prep");
        edit.saveButton.performClick();
        // Saving may finish off the main thread, so the test polls until the editor is finishing.
        awaitFinish(edit);
        // The editor's result code and intent are passed to the settings by hand; the settings
        // must then show the new name.
        shadowOf(settings).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Exam prep", settings.groupHeader.nameView.getText().toString());
        // The rename reaches the IM group too, not only the header.
        assertEquals("Exam prep", EMClient.getInstance().groupManager().getGroup("g-71").getGroupName());
    }

    @Test
    public void theUnitsPeopleCheckedInTheInviteOpenedFirstJoinTheGroupAndItsList() throws Exception {
        // This test's own server; the finally block clears the property and stops the server even
        // when an assertion fails.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            // The app holds the member only; the account's unit of three comes from the server.
            AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Wu Fei", "u-72", null);
            // One page of three unit persons; lastPage 1 ends the paging.
            server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u-73\",\"name\":\"Sun Li\"},"
                    + "{\"uid\":\"u-74\",\"name\":\"Zhou Min\"},{\"uid\":\"u-75\",\"name\":\"Qian Bo\"}]},"
                    + "\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
            ConversationGroupDetailActivity settings = openSettings("g-72", "Lab team");
            // The member is added after the settings open, so loadMemberList(false) reloads the
            // list: the owner and u-72 give two.
            EMClient.getInstance().groupManager().addUsersToGroup("g-72", new String[]{"u-72"});
            settings.loadMemberList(false);
            awaitMembers(settings, 2);

            ((ViewGroup) settings.groupHeader.memberLayout).getChildAt(2).performClick();
            // The header's third member cell, clicked above, starts the picker for a result under
            // REQUEST_ADD_MEMBER.
            ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(ConversationGroupDetailActivity.REQUEST_ADD_MEMBER, opened.requestCode);
            MemberSelectActivity select = (MemberSelectActivity) MessagesTab.open(opened.intent);
            ListView list = select.listView;
            // The unit's persons load from the server, so the test waits for all five rows.
            for (int i = 0; i < 100 && list.getCount() < 5; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The two members and the unit's three; the members come checked and stay so.
            assertEquals(5, list.getCount());
            // A tap on a row that is already a member leaves it checked.
            assertTrue(list.isItemChecked(indexOf(list, "Wu Fei")));
            list.performItemClick(null, indexOf(list, "Wu Fei"), 0);
            assertTrue(list.isItemChecked(indexOf(list, "Wu Fei")));
            assertFalse(list.isItemChecked(indexOf(list, "Qian Bo")));
            // Checks one of the unit's persons directly in the main list.
            list.performItemClick(null, indexOf(list, "Sun Li"), 0);
            // The search finds Zhou Min by a part of the name, and a tap checks her; a word no one has finds nobody.
            select.searchEdit.setText("Xu");
            // searchList holds only the matches and is separate from the main list.
            assertEquals(0, select.searchList.getAdapter().getCount());
            select.searchEdit.setText("hou");
            assertEquals(1, select.searchList.getAdapter().getCount());
            // Tapping the one match checks the same person in the main list, so the two lists
            // share checked state.
            select.searchList.performItemClick(null, 0, 0);
            assertTrue(list.isItemChecked(indexOf(list, "Zhou Min")));
            // Confirming adds the checked persons who are not yet members; the unchecked one must
            // stay out.
            select.confirmButton.performClick();
            awaitFinish(select);
            // No result intent is handed back, so the four members that follow must come from the
            // group itself.
            shadowOf(settings).receiveResult(opened.intent, shadowOf(select).getResultCode(), null);
            awaitMembers(settings, 4);

            // The header's count label carries the new total.
            assertEquals("Members(4人)", settings.groupHeader.memberCountView.getText().toString());
            assertTrue(EMClient.getInstance().groupManager().getGroup("g-72").getMembers().contains("u-74"));
            assertFalse(EMClient.getInstance().groupManager().getGroup("g-72").getMembers().contains("u-75"));
            // Builds each row's view and reads the text of its first child; the ";" after each
            // name makes the match below a whole name.
            String rows = "";
            for (int i = 0; i < settings.memberAdapter.getCount(); i++) {
                rows += ((TextView) ((ViewGroup) settings.memberAdapter.getView(i, null, null)).getChildAt(0)).getText() + ";";
            }
            assertTrue(rows, rows.contains("Sun Li;") && rows.contains("Zhou Min;"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theUnitLoadedOnceIsListedAfterANewProcessWithTheServersChanges() throws Exception {
        // Loads the unit once, forgets the stores' memory, and checks that saved data plus the
        // server's updates rebuild the lists, twice over.
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            // The account's fid goes into every record below, so the records belong to this user's
            // unit.
            String fid = AccountManager.getInstance().getAccount().getFid();
            AttentionManager.getInstance(RuntimeEnvironment.getApplication()).save("Wu Fei", "u-72", null);
            server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u-73\",\"name\":\"Sun Li\"},"
                    + "{\"uid\":\"u-74\",\"name\":\"Zhou Min\"},{\"uid\":\"u-75\",\"name\":\"Qian Bo\"}]},"
                    + "\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
            // All three persons start in department 7.
            server.put("learn.example/contacts/unit/personsDepts", "{\"result\":1,\"data\":{\"lastPage\":1,\"list\":[{\"fid\":" + fid
                    + ",\"uid\":\"u-73\",\"deptid\":7},{\"fid\":" + fid + ",\"uid\":\"u-74\",\"deptid\":7},{\"fid\":" + fid + ",\"uid\":\"u-75\",\"deptid\":7}]}}");
            // Two departments, 7 and 8, both in the user's unit.
            server.put("learn.example/contacts/unit/depts", "{\"result\":1,\"data\":{\"depts\":[{\"id\":\"7\",\"name\":\"Physics\",\"fid\":\"" + fid
                    + "\"},{\"id\":\"8\",\"name\":\"Chemistry\",\"fid\":\"" + fid + "\"}]}}");
            // A minimal page gives the viewer a fragment whose JS bridge can post notifications.
            WebViewerParams params = new WebViewerParams();
            params.html = "<html><body>class</body></html>";
            WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent().putExtra("webViewerParams", params)).setup().get();
            // CLIENT_ADD_MEMBER with showType 1 makes the page start Add students.
            page.fragment.new JsInterfaceBridge().postNotification("CLIENT_ADD_MEMBER", "{\"showType\":1,\"data\":{\"courseId\":\"9\"}}");
            shadowOf(Looper.getMainLooper()).idle();
            // The intent is kept so the same screen can be built again after each new process.
            Intent addStudents = shadowOf(page).getNextStartedActivity();
            // The unit's three; Wu Fei, known to the app only, is not one of them.
            awaitCount(((AddStudentActivity) MessagesTab.open(addStudents)).listView, 3);

            // A new process: the stores' memory is gone, the device keeps their files; since, the server has renamed Qian Bo,
            // moved Zhou Min to Chemistry and removed Sun Li from the unit.
            newProcess();
            // These two paths no longer answer with JSON, so the rows after the new process can
            // only come from the saved files plus the updates reply.
            server.put("learn.example/contacts/unit/persons", "<html>busy</html>");
            server.put("learn.example/contacts/unit/depts", "<html>busy</html>");
            // One entry per change named above, each with the unit's fid; lastValue 2000 is the
            // cursor the reply hands back.
            server.put("learn.example/contacts/unit/updates", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":2000,\"list\":[{\"type\":\"1\",\"uid\":\"u-75\","
                    + "\"fid\":" + fid + ",\"deptid\":7,\"user\":{\"uid\":\"u-75\",\"name\":\"Qian Bo Li\"}},{\"type\":\"2\",\"uid\":\"u-74\",\"fid\":" + fid
                    + ",\"deptid\":8},{\"type\":\"2\",\"uid\":\"u-73\",\"fid\":" + fid + ",\"deptid\":0}]}}");
            ListView students = ((AddStudentActivity) MessagesTab.open(addStudents)).listView;
            // Three persons less the one removed from the unit leave two.
            awaitCount(students, 2);
            assertTrue(indexOf(students, "Zhou Min") >= 0 && indexOf(students, "Qian Bo Li") >= 0);

            // Another new process: the server has no changes since.
            newProcess();
            // An empty update list: what the last process saved must be listed unchanged.
            server.put("learn.example/contacts/unit/updates", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":2000,\"list\":[]}}");
            // showType 3 opens the address book.
            page.fragment.new JsInterfaceBridge().postNotification("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
            shadowOf(Looper.getMainLooper()).idle();
            ContactDeptActivity book = (ContactDeptActivity) MessagesTab.open(shadowOf(page).getNextStartedActivity());
            ListView bookList = book.findViewById(R.id.lv_contacts);
            // Two departments and two persons give four rows.
            awaitCount(bookList, 4);
            // Departments come first, in the server's order, then the persons.
            assertEquals("[Physics, Chemistry, Zhou Min, Qian Bo Li]", rows(bookList));
            // Physics keeps Qian Bo Li alone, Chemistry holds Zhou Min alone.
            String[] deptPeople = {"[Qian Bo Li]", "[Zhou Min]"};
            // Row i is department i; its page must list exactly the one person it now holds.
            for (int i = 0; i < deptPeople.length; i++) {
                bookList.performItemClick(null, i, 0);
                ListView dept = MessagesTab.open(shadowOf(book).getNextStartedActivity()).findViewById(R.id.lv_contacts);
                awaitCount(dept, 1);
                assertEquals(deptPeople[i], rows(dept));
            }
            ((EditText) book.findViewById(R.id.et_contacts_search)).setText("hou");
            assertEquals(1, bookList.getAdapter().getCount());
            assertEquals("Zhou Min", ((FriendItemView) bookList.getAdapter().getView(0, null, bookList)).nameView.getText().toString());

            // A new group in the same process, so the picker reads the stores rebuilt above.
            ConversationGroupDetailActivity settings = openSettings("g-74", "Lab team");
            EMClient.getInstance().groupManager().addUsersToGroup("g-74", new String[]{"u-72"});
            settings.loadMemberList(false);
            awaitMembers(settings, 2);
            ((ViewGroup) settings.groupHeader.memberLayout).getChildAt(2).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
            MemberSelectActivity select = (MemberSelectActivity) MessagesTab.open(opened.intent);
            // The two members and the unit's two remaining persons.
            awaitCount(select.listView, 4);
            select.listView.performItemClick(null, indexOf(select.listView, "Zhou Min"), 0);
            select.listView.performItemClick(null, indexOf(select.listView, "Qian Bo Li"), 0);
            select.confirmButton.performClick();
            awaitFinish(select);
            shadowOf(settings).receiveResult(opened.intent, shadowOf(select).getResultCode(), null);
            awaitMembers(settings, 4);
            List<String> members = EMClient.getInstance().groupManager().getGroup("g-74").getMembers();
            // The person removed from the unit was not offered and so did not join; the list's
            // text is the failure message.
            assertTrue(members.toString(), members.contains("u-74") && members.contains("u-75") && !members.contains("u-73"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void aWordFindsTheMembersWhoseNamesHoldIt() throws Exception {
        // The three saved contacts give the three members below their names.
        AttentionManager contacts = AttentionManager.getInstance(RuntimeEnvironment.getApplication());
        contacts.save("Li Wei", "u-75", null);
        contacts.save("Zhao Li", "u-76", null);
        contacts.save("Qian Bo", "u-77", null);
        ConversationGroupDetailActivity settings = openSettings("g-73", "Choir");
        EMClient.getInstance().groupManager().addUsersToGroup("g-73", new String[]{"u-75", "u-76", "u-77"});

        ((ViewGroup) settings.groupHeader.memberLayout).getChildAt(1).performClick();
        // The header's second member cell, clicked above, starts the member search.
        SearchImGroupMemberActivity search = (SearchImGroupMemberActivity) MessagesTab.open(
                shadowOf(settings).getNextStartedActivityForResult().intent);
        // The word matches the two names that hold it, listed in the order the members were added;
        // the third name does not hold it.
        search.searchEdit.setText("Li");

        assertEquals(2, search.listView.getCount());
        assertEquals("Li Wei", search.listView.getItemAtPosition(0));
        assertEquals("Zhao Li", search.listView.getItemAtPosition(1));
        // A tap opens that member's profile by uid.
        search.listView.performItemClick(null, 1, 1);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u-76", page.getStringExtra("uid"));
        // An empty word lists nobody, not every member.
        search.searchEdit.setText("");
        assertEquals(0, search.listView.getCount());
    }

    @Test
    public void theGroupIsReportedWithTheReasonPickedAndARefusalShowsTheServersWord() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            ConversationGroupDetailActivity settings = openSettings("g-74", "Market");
            // The footer's child at index 4 opens the report screen.
            settings.groupFooter.getChildAt(4).performClick();
            GroupReportActivity report = (GroupReportActivity) MessagesTab.open(shadowOf(settings).getNextStartedActivity());
            // The report shows the source type and the group's name.
            assertEquals("举报：groupChat Market", report.sourceView.getText().toString());

            // A refusal must show the server's msg and keep the screen open, so it can be sent
            // again.
            server.put("learn.example/group/report", "{\"result\":0,\"msg\":\"请勿重复举报\"}");
            report.submitButton.performClick();
            awaitToast("请勿重复举报");
            assertFalse(report.isFinishing());

            server.put("learn.example/group/report", "{\"result\":1}");
            // RadioGroup.check takes a view id: the button with id 2 is chosen, and its reason
            // text is what gets sent.
            report.reasonGroup.check(2);
            report.contentEdit.setText("Sells fake tickets");
            report.submitButton.performClick();
            awaitFinish(report);
            assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
            // The recorded request's form fields: the type, the group id as sourceIdstr, the
            // reason, the typed content and a JSON sourceContent holding the chat name.
            StandInServer.Recorded sent = server.request("learn.example/group/report");
            assertEquals("groupChat", sent.fields.get("type"));
            assertEquals("g-74", sent.fields.get("sourceIdstr"));
            assertEquals("广告骚扰", sent.fields.get("reason"));
            assertEquals("Sells fake tickets", sent.fields.get("content"));
            assertTrue(sent.fields.get("sourceContent").contains("\"chatName\":\"Market\""));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    /** The settings of a group that the user made and is in. */
    private static ConversationGroupDetailActivity openSettings(String groupId, String name) throws Exception {
        // The logged-in uid is used as the group's owner, which the rename and invite tests rely
        // on.
        AccountManager.getInstance().openLoginUrl(null);
        String me = AccountManager.getInstance().getAccount().getUid();
        EMClient.getInstance().groupManager().createGroup(new EMGroup(groupId, name, "{}", me));
        EMClient.getInstance().groupManager().joinGroup(groupId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", groupId);
        ConversationGroupDetailActivity settings = Robolectric
                .buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
        // Idles once so the work posted while the screen was built runs before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void awaitMembers(ConversationGroupDetailActivity settings, int count) throws InterruptedException {
        // Waits until the count is exactly the one wanted, so it also waits through a list that
        // holds too many rows.
        for (int i = 0; i < 100 && settings.memberAdapter.getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, settings.memberAdapter.getCount());
    }

    private static void awaitCount(ListView list, int count) throws InterruptedException {
        // The adapter may still be null until the screen's data arrives and sets it.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Reads only the latest toast, so an earlier toast with the same text would pass at once.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A new process: the stores' memory is gone, the device keeps their files. */
    private static void newProcess() {
        // Each store must keep its singleton in a static field named "instance"; only the memory
        // is dropped, the saved files stay.
        for (Class<?> store : new Class<?>[]{AttentionManager.class, ContactUnitDao.class, ContactDeptDao.class, PersonsDeptsDao.class}) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
    }

    /** The names of the address book list's rows. */
    private static String rows(ListView list) {
        // Builds each row view and reads its nameView; List.toString gives the "[a, b]" form the
        // assertions compare.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FriendItemView) list.getAdapter().getView(i, null, list)).nameView.getText().toString());
        }
        return names.toString();
    }

    private static int indexOf(ListView list, String row) {
        // The items are compared by equals with a name, so the list's items must be the names as
        // strings.
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // An AssertionError, so a missing row fails the test with its name.
        throw new AssertionError("no row " + row);
    }
}
