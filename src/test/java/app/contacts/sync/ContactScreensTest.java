/*
 * Covers the screens reached from a WebAppViewerActivity page through its JS bridge, and from the
 * notice editor. All of them are fed by the unit data that the unit helper registers on the
 * server. Each test posts a notification, takes the intent the page started, opens that screen
 * with open, taps rows with tap and, for pickers, presses OK with ok to hand the result back.
 * pageGot then reads the last JavaScript the page's WebView evaluated.
 */
package app.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.core.contacts.sync.picker.ContactDeptActivity;
import app.core.contacts.sync.picker.ContactSelectActivity;
import app.net.ApiUrls;
import app.notice.detail.NoticeEditorFragment;
import server.StandInServer;

/**
 * The contact pickers and the address book list the unit's departments and people as the contact
 * sync stores them (a unit with two departments and three people): a page's CLIENT_CHOOSE_CONTACT
 * gets the people and department ticked, the notice editor's To line the person ticked, a page's
 * department choice the departments; the address book opens a department's people and a person's
 * info, its search finds people by a part of their name, and an unreadable people answer leaves it open
 * with no rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private StandInServer server;
    /**
     * The page that every bridge notification is posted to and whose WebView receives the results.
     */
    private WebAppViewerActivity page;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>contacts</body></html>";
        // The page is built anew for each test, so getNextStartedActivity on it sees only that
        // test's starts.
        page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent().putExtra("webViewerParams", params)).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    /** The server's unit fid: departments Physics (Ann, Bob) and Chemistry (Cara). */
    private void unit(String fid) {
        // fid is written into each department and each person-department link. Tests pass the
        // account's own fid when the screen uses the logged-in unit, and "12" when the page names
        // the fid itself.
        server.put("learn.example/contacts/unit/depts", "{\"result\":1,\"data\":{\"unit\":{\"name\":\"North Campus\"},"
                + "\"depts\":[{\"id\":\"7\",\"name\":\"Physics\",\"fid\":\"" + fid + "\"},{\"id\":\"8\",\"name\":\"Chemistry\",\"fid\":\"" + fid + "\"}]}}");
        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u1\",\"puid\":\"p1\",\"name\":\"Ann\"},"
                + "{\"uid\":\"u2\",\"puid\":\"p2\",\"name\":\"Bob\"},{\"uid\":\"u3\",\"puid\":\"p3\",\"name\":\"Cara\"}]},"
                + "\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
        // Here fid is an unquoted number while depts carries it as a string; u1 and u2 link to
        // department 7 and u3 to 8.
        server.put("learn.example/contacts/unit/personsDepts", "{\"result\":1,\"data\":{\"lastPage\":1,\"list\":["
                + "{\"fid\":" + fid + ",\"uid\":\"u1\",\"deptid\":7},{\"fid\":" + fid + ",\"uid\":\"u2\",\"deptid\":7},"
                + "{\"fid\":" + fid + ",\"uid\":\"u3\",\"deptid\":8}]}}");
    }

    private void post(String name, String json) {
        // JsInterfaceBridge is an inner class, so it is created on the page's fragment. Idling the
        // main looper lets the handler start its screen before the test reads the started intent.
        page.fragment.new JsInterfaceBridge().postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageGot() {
        // Results reach the page as evaluated JavaScript, so only the most recent script is seen.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    /** Opens the screen of the intent and waits for its list; the names of its rows. */
    private static <T extends Activity> T open(Class<T> type, Intent intent, List<String> names) throws Exception {
        // The list fills off the main thread. The loop waits up to 100 × 50 ms = 5 s for an
        // adapter, idling the main looper; if none arrives, rows fails on the null adapter.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_contacts);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        names.addAll(rows(activity));
        return activity;
    }

    private static void tap(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.lv_contacts);
        // Passes the row as both the position and the id, with no view.
        list.performItemClick(null, row, row);
    }

    /** Presses OK and hands the picker's answer to the screen that opened it. */
    private static void ok(Activity picker, Activity opener, Intent opened) {
        // OK must finish the picker with a result. receiveResult then delivers its result code and
        // intent to the opener's onActivityResult, as a real return would.
        picker.findViewById(R.id.btn_contacts_ok).performClick();
        ShadowActivity answer = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(opener).receiveResult(opened, answer.getResultCode(), answer.getResultIntent());
    }

    @Test
    public void aPageGetsThePeopleAndTheDepartmentTicked() throws Exception {
        // With fid 12 the picker lists the departments first and then the people: rows 0–1 are
        // Physics and Chemistry, rows 2–4 are Ann, Bob and Cara.
        unit("12");
        post("CLIENT_CHOOSE_CONTACT", "{\"fid\":\"12\",\"unitName\":\"North Campus\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        List<String> names = new ArrayList<>();
        AddGroupMemberActivity picker = open(AddGroupMemberActivity.class, opened, names);
        assertEquals("North Campus", picker.getTitle().toString());
        assertEquals("[Physics, Chemistry, Ann, Bob, Cara]", names.toString());

        // Ticks Physics, Ann, Cara and Bob, then taps Ann again, which unticks her. The result
        // lists Cara before Bob, the order they were ticked, and has no Ann.
        tap(picker, 0);
        tap(picker, 2);
        tap(picker, 4);
        tap(picker, 3);
        tap(picker, 2);
        ok(picker, page, opened);

        String got = pageGot();
        assertTrue(got, got.startsWith("jsBridge.trigger('CLIENT_CHOOSE_CONTACT_RESULT', "));
        assertTrue(got, got.contains("\"personList\":[{\"uid\":\"u3\",\"puid\":\"p3\",\"name\":\"Cara\""));
        assertTrue(got, got.contains("{\"uid\":\"u2\",\"puid\":\"p2\",\"name\":\"Bob\""));
        assertTrue(got, !got.contains("Ann"));
        assertTrue(got, got.contains("\"deptList\":[{\"id\":\"7\",\"name\":\"Physics\""));
    }

    @Test
    public void aSinglePickAnswersWithTheRowTapped() throws Exception {
        unit("12");
        // multiple false and deptType 1 give a people-only list that answers on the first tap,
        // with no OK press.
        post("CLIENT_CHOOSE_CONTACT", "{\"fid\":\"12\",\"multiple\":false,\"deptType\":1}");
        List<String> names = new ArrayList<>();
        AddGroupMemberActivity picker = open(AddGroupMemberActivity.class, shadowOf(page).getNextStartedActivity(), names);
        assertEquals("[Ann, Bob, Cara]", names.toString());

        // Row 1 is Bob; the picker finishes at once and returns him alone under selectedItems.
        tap(picker, 1);
        assertTrue(picker.isFinishing());
        ArrayList<ContactPersonInfo> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedItems");
        assertEquals(1, chosen.size());
        assertEquals("Bob", chosen.get(0).getName());
    }

    @Test
    public void theNoticeEditorsToLineGetsThePersonTicked() throws Exception {
        // The editor's picker loads the logged-in account's unit, so the data is registered under
        // that fid.
        unit(AccountManager.getInstance().getAccount().getFid());
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class).setup().get();
        NoticeEditorFragment fragment = (NoticeEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fl_notice_editor);
        ((ViewGroup) fragment.receiver.toReceiver).getChildAt(2).performClick();
        // The To line's third child opened the picker; ok replays its answer to the editor, so the
        // choice lands in toReceiver.
        Intent opened = shadowOf(editor).getNextStartedActivity();
        List<String> names = new ArrayList<>();
        AddGroupMemberActivity picker = open(AddGroupMemberActivity.class, opened, names);
        assertEquals("[Ann, Bob, Cara]", names.toString());

        // Row 2 is Cara, since this picker shows people only.
        tap(picker, 2);
        ok(picker, editor, opened);

        List<ContactPersonInfo> to = fragment.receiver.toReceiver.getSelPersonInfo().list_person;
        assertEquals(1, to.size());
        assertEquals("Cara", to.get(0).getName());
        assertEquals("u3", to.get(0).getUid());
    }

    @Test
    public void aPagesDepartmentChoiceGetsTheDepartmentsTicked() throws Exception {
        unit(AccountManager.getInstance().getAccount().getFid());
        // choosePerson false opens AddLeaveGroupMemberActivity with departments only, so row 1 is
        // Chemistry with id 8.
        post("CLIENT_CHOOSE_CONTACT", "{\"choosePerson\":false}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        List<String> names = new ArrayList<>();
        AddLeaveGroupMemberActivity picker = open(AddLeaveGroupMemberActivity.class, opened, names);
        assertEquals("[Physics, Chemistry]", names.toString());

        tap(picker, 1);
        ok(picker, page, opened);

        // The payload holds the deptList first, starting with the single department ticked.
        assertTrue(pageGot(), pageGot().startsWith("jsBridge.trigger('CLIENT_CHOOSE_CONTACT_RESULT', {\"deptList\":[{\"id\":\"8\",\"name\":\"Chemistry\""));
    }

    @Test
    public void theAddressBookListsTheUnitsPeopleAndOpensAPersonsInfo() throws Exception {
        unit(AccountManager.getInstance().getAccount().getFid());
        // showType 1 opens the flat people list, where a tap must open LoginInfoActivity with the
        // person's uid and puid.
        post("CLIENT_OPEN_CONTACTS", "{\"showType\":1}");
        List<String> names = new ArrayList<>();
        ContactSelectActivity book = open(ContactSelectActivity.class, shadowOf(page).getNextStartedActivity(), names);
        assertEquals("[Ann, Bob, Cara]", names.toString());

        tap(book, 0);
        Intent info = shadowOf(book).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("u1", info.getStringExtra("uid"));
        assertEquals("p1", info.getStringExtra("puid"));
    }

    @Test
    public void theAddressBookByDepartmentOpensADepartmentsPeople() throws Exception {
        unit(AccountManager.getInstance().getAccount().getFid());
        // showType 3 lists departments and then all people. Tapping Physics opens a
        // ContactSelectActivity titled with it and holding only Ann and Bob, as the personsDepts
        // links give.
        post("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
        List<String> names = new ArrayList<>();
        ContactDeptActivity book = open(ContactDeptActivity.class, shadowOf(page).getNextStartedActivity(), names);
        assertEquals("[Physics, Chemistry, Ann, Bob, Cara]", names.toString());

        tap(book, 0);
        names.clear();
        ContactSelectActivity physics = open(ContactSelectActivity.class, shadowOf(book).getNextStartedActivity(), names);
        assertEquals("Physics", physics.getTitle().toString());
        assertEquals("[Ann, Bob]", names.toString());
    }

    @Test
    public void theAddressBooksSearchFindsThePeopleWhoseNameHoldsTheWord() throws Exception {
        unit(AccountManager.getInstance().getAccount().getFid());
        // The names are replaced after unit so that Li starts one name and ends another; both must
        // match, so the search looks anywhere in the name.
        server.put("learn.example/contacts/unit/persons", "{\"result\":1,\"msg\":{\"users\":[{\"uid\":\"u1\",\"puid\":\"p1\",\"name\":\"Li Ming\"},"
                + "{\"uid\":\"u2\",\"puid\":\"p2\",\"name\":\"Wang Fang\"},{\"uid\":\"u3\",\"puid\":\"p3\",\"name\":\"Zhang Li\"}]},"
                + "\"pagesOffset\":{\"lastValue\":0,\"lastPage\":1}}");
        post("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
        ContactDeptActivity book = open(ContactDeptActivity.class, shadowOf(page).getNextStartedActivity(), new ArrayList<>());
        EditText search = book.findViewById(R.id.et_contacts_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        // setText filters the rows at once, with no idling. After "Li" the rows are Li Ming and
        // Zhang Li, so row 1 is Zhang Li with uid u3.
        search.setText("Li");
        assertEquals("[Li Ming, Zhang Li]", rows(book).toString());
        tap(book, 1);
        assertEquals("u3", shadowOf(book).getNextStartedActivity().getStringExtra("uid"));
        // A word that no name holds must leave an empty adapter rather than a null one, since rows
        // reads it.
        search.setText("Zhou");
        assertEquals("[]", rows(book).toString());
    }

    @Test
    public void anUnreadablePeopleAnswerLeavesTheAddressBookOpenWithNoRows() throws Exception {
        // The persons reply is not JSON. The screen must still set an adapter, or open would fail,
        // and it shows the exception_json_syntax toast.
        server.put("learn.example/contacts/unit/persons", "<html>busy</html>");
        post("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
        List<String> names = new ArrayList<>();
        ContactDeptActivity book = open(ContactDeptActivity.class, shadowOf(page).getNextStartedActivity(), names);

        assertEquals("[]", names.toString());
        assertFalse(book.isFinishing());
        assertEquals(book.getString(com.elnoren.study.contacts.R.string.exception_json_syntax), ShadowToast.getTextOfLatestToast());
    }

    /** The names of the screen's rows. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_contacts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called with the list as parent and cast to FriendItemView, so every row,
            // departments included, must use that view.
            names.add(((FriendItemView) list.getAdapter().getView(i, null, list)).nameView.getText().toString());
        }
        return names;
    }
}
