/*
 * Runs the handlers for protocols G to O under Robolectric against a real WebAppViewerActivity
 * built with inline HTML. Each test then checks what the handler did through two outputs: the next
 * activity the screen started, and the last JavaScript evaluated in its WebView. Setup logs the
 * shared AccountManager out before every test, so each test starts as a guest and signs in itself
 * where it needs a user. Handlers that answer an activity result or read fragment state get the
 * fragment through attach before handle. The others are handed JSON directly.
 */
package app.jsbridge.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.note.Note;
import com.fanzhou.ui.WebClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.client.mobile.group.related.RelatedGroupsFragment;
import app.note.db.NoteDao;

/**
 * Handlers of the protocols G to O, driven as the bridge drives them: made with the web screen's
 * activity and web client, then handed the page's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersGOTest {
    private WebAppViewerActivity activity;
    private WebClient webClient;
    private WebView webView;

    @Before
    public void openWebScreen() {
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        // setup() takes the activity through create, start and resume, so its fragment and WebView
        // exist before the fields below are read. The params extra carries inline HTML, so no page
        // is fetched.
        activity = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // The handlers are built with this same web client, so script they send to the page lands
        // in the WebView that pageGot reads.
        webClient = activity.fragment.getWebClient();
        webView = activity.findViewById(R.id.webView);
        // AccountManager is a singleton that lives for the whole test process. Logging out here
        // stops a sign-in made by an earlier test from reaching the next one.
        AccountManager.getInstance().logout();
    }

    /**
     * Gives a handler the fragment it needs to start screens for a result or read page state. It
     * returns the same instance, so construction, attaching and handle can be chained in one
     * expression.
     */
    private <T extends BaseJsClient> T attach(T client) {
        client.setFragment(activity.fragment);
        return client;
    }

    /**
     * Only the last evaluated script is kept. Each assertion must therefore follow the handler
     * call it checks, because a later trigger overwrites an earlier one.
     */
    private String pageGot() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Pops the oldest recorded activity start. Calling it twice in one test reads two successive
     * starts, as the about-groups test does.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gotoHomeTabBringsBackTheMainScreenOnItsHomeTab() {
        attach(new GotoHomeTabExecutor(activity, webClient)).handle("{}");
        Intent intent = started();
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("switchToHomeTab", false));
        // Masking the single bit keeps the check true even if the handler sets other flags on the
        // intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void logoutSignsOutAndShowsTheMineTab() {
        // Signs in first, so that isGuest afterwards proves the handler itself signed out, rather
        // than showing the guest state left by setup.
        AccountManager.getInstance().openLoginUrl(null);
        new LogoutHandler(activity, webClient).handle("");
        assertTrue(AccountManager.getInstance().isGuest());
        Intent intent = started();
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("switchToMineTab", false));
    }

    @Test
    public void loginSignsTheGuestInAndTellsThePage() {
        // This runs while still a guest from setup, so the status trigger carries 0. After
        // LoginExecutor the account is no longer a guest, and the login trigger carries 1.
        new LoginStatusExecutor(activity, webClient).handle("");
        assertEquals("jsBridge.trigger('CLIENT_LOGIN_STATUS', {\"status\":0})", pageGot());
        new LoginExecutor(activity, webClient).handle("{}");
        assertFalse(AccountManager.getInstance().isGuest());
        assertEquals("jsBridge.trigger('CLIENT_LOGIN', {\"status\":1})", pageGot());
    }

    @Test
    public void operateFriendOpensTheFriendScreenAndAnswersItsResult() {
        OperateFriendExecutor client = attach(new OperateFriendExecutor(activity, webClient));
        client.handle("{\"puid\":\"7\",\"isFriend\":1}");
        Intent intent = started();
        assertEquals(ValidateFriendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("puid"));
        assertTrue(intent.getBooleanExtra("isFriend", false));
        // The result comes back through handleActivityResult with the executor's own request code.
        // A true return means the executor claimed it, and RESULT_OK with no data intent is
        // answered with status 1.
        assertTrue(client.handleActivityResult(OperateFriendExecutor.REQUEST_OPERATE_FRIEND, Activity.RESULT_OK, null));
        assertEquals("jsBridge.trigger('CLIENT_OPERATE_FRIEND', {\"status\":1})", pageGot());
    }

    @Test
    public void payAnswersUnpaid() {
        // With an order id but no payment made, the executor reports status 0 to the page.
        new OpenPayExecutor(activity, webClient).handle("{\"orderId\":\"1\"}");
        assertEquals("jsBridge.trigger('CLIENT_OPEN_PAY', {\"status\":0})", pageGot());
    }

    @Test
    public void floatStateFollowsWhatThePageSet() {
        // The flag key is sent as folatValue, the spelling the handler reads; the image and page
        // addresses go along with it.
        new OpenFloatClient(activity, webClient).handle(
                "{\"specialImageUrl\":\"https://img.example/f.png\",\"specialUrl\":\"https://page.example/f\",\"folatValue\":true}");
        // A fresh OpenGetFloatStateExecutor reports what the earlier OpenFloatClient set, so the
        // float state outlives the handler instances. The expected JSON has every / written as \/
        // by the serializer.
        attach(new OpenGetFloatStateExecutor(activity, webClient)).handle("");
        assertEquals("jsBridge.trigger('CLIENT_OPEN_GET_FLOATSTATE', {\"floatState\":true,"
                + "\"specialUrl\":\"https:\\/\\/page.example\\/f\",\"specialImageUrl\":\"https:\\/\\/img.example\\/f.png\"})", pageGot());

        // Turning the flag off without addresses makes the report carry floatState alone, with no
        // image or page address.
        new OpenFloatClient(activity, webClient).handle("{\"folatValue\":false}");
        attach(new OpenGetFloatStateExecutor(activity, webClient)).handle("");
        assertEquals("jsBridge.trigger('CLIENT_OPEN_GET_FLOATSTATE', {\"floatState\":false})", pageGot());
    }

    @Test
    public void aboutUserGroupsTitleTellsWhoseGroupsTheyAre() {
        AccountManager.getInstance().openLoginUrl(null);
        // The puid is spliced in unquoted, so it travels as a number. The signed-in user's own
        // puid gives the title My groups, while puid 5 with sex 1 gives His groups.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        OpenAboutUserGroupsExecutor client = new OpenAboutUserGroupsExecutor(activity, webClient);
        client.handle("{\"puid\":" + puid + ",\"sex\":1}");
        Intent intent = started();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RelatedGroupsFragment.class.getName(), intent.getStringExtra("fragment"));
        assertEquals("My groups", intent.getStringExtra("title"));
        client.handle("{\"puid\":5,\"sex\":1}");
        assertEquals("His groups", started().getStringExtra("title"));
    }

    @Test
    public void subscribedResourcesOfAnotherUserOpenTheirProfile() {
        // No sign-in happens in this test, so puid 5 is another user. With sex 0 the title is the
        // expected one-character string, and the puid arrives as the string 5.
        new OpenUserProfileClient(activity, webClient).handle("{\"puid\":5,\"sex\":0}");
        Intent intent = started();
        assertEquals(LoginInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("puid"));
        assertEquals("她", intent.getStringExtra("title"));
    }

    @Test
    public void pickedPhoneContactsReachThePage() {
        OpenContactsHandler client = attach(new OpenContactsHandler(activity, webClient));
        client.handle("{\"showType\":0}");
        assertEquals(SystemContactsActivity.class.getName(), started().getComponent().getClassName());
        ContactPersonInfo person = new ContactPersonInfo();
        person.setName("Ann");
        person.setPhone("555");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(person);
        // The request code is read through the instance. The picked list returns under
        // selectedItems, and each contact reaches the page as a name and phone pair inside a
        // contacts array.
        assertTrue(client.handleActivityResult(client.REQUEST_PICK_CONTACTS, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", picked)));
        assertEquals("jsBridge.trigger('CLIENT_OPEN_CONTACTS', {\"contacts\":[{\"name\":\"Ann\",\"phone\":\"555\"}]})", pageGot());
    }

    @Test
    public void checkDraftTellsWhetherTheChapterHasADraft() {
        Note draft = new Note();
        draft.setCid("d1");
        // The draft is stored under notebook cid chapter-1 with category 5. Asking for chapter-1
        // finds it and reports has_draft 1, while chapter-2 finds none and reports 0.
        draft.setCategory(5);
        draft.setNotebookCid("chapter-1");
        NoteDao.getInstance(activity).save(draft);
        NoteCheckDraftExecutor client = new NoteCheckDraftExecutor(activity, webClient);
        client.handle("{\"cateID\":\"chapter-1\"}");
        assertEquals("jsBridge.trigger('CLIENT_NOTE_CHECK_DRAFT', {\"has_draft\":1})", pageGot());
        client.handle("{\"cateID\":\"chapter-2\"}");
        assertEquals("jsBridge.trigger('CLIENT_NOTE_CHECK_DRAFT', {\"has_draft\":0})", pageGot());
    }
}
