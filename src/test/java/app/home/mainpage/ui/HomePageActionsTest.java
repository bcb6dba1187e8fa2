/*
 * Drives the home tab of MainTabActivity under Robolectric against a local HTTP server, then
 * checks what the list shows, which screens open and which requests went out. The server's answers
 * are keyed by host and path. Each test registers answers with server.put, builds the activity
 * through start(), and polls with waitForText. waitForText sleeps so the server thread can answer,
 * drains the main looper, and measures and lays out the RecyclerView by hand so rows bound after
 * an answer have views to search. The @Before and @After pair points ApiUrls.SERVER_PROPERTY at
 * the server, resets HomePageFragment.configLoaded and logs out, so login and config state do not
 * carry into the next test. lastRequest then lets a test read the query or form fields the app
 * sent.
 */
package app.home.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.RowSwipe;
import com.elnoren.mobile.course.grouptask.GroupTaskActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerView;
import com.elnoren.mobile.study.record.ui.CommonRecordSortActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.net.ApiUrls;
import app.net.resource.ResourceOpener;
import server.StandInServer;

/**
 * What the user does on the home tab: more pages, rows of each kind, 'not interested', pinning a
 * recent record, opening recent and pinned records and the school's micro-service entry.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActionsTest {

    /**
     * Host plus path under which the feed answer is registered; recorded requests carry only the
     * path, which is why lastRequest is called with "api/v1/recommend/home" and not with this
     * constant.
     */
    private static final String FEED = "rec.service.example/api/v1/recommend/home";

    private StandInServer server;
    /**
     * Kept in a field so openedPage can read the intents this activity started.
     */
    private MainTabActivity activity;

    @Before
    public void startServer() throws Exception {
        // Started on port 0, and server.url() is what the app then reads through SERVER_PROPERTY,
        // so every test talks to its own fresh server.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // configLoaded is static on HomePageFragment, so without this reset a value left by an
        // earlier test in the same JVM would carry over into this test's fragment.
        HomePageFragment.configLoaded = false;
    }

    @After
    public void stopServer() {
        // Several tests call toLogin on the AccountManager singleton, which outlives the test, so
        // the account is dropped before the server goes away.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Builds the feed envelope; cpage is always 1, while totalPage is left to the caller. The
     * paging test passes 3 so that a page 2 can be asked for.
     */
    private static String page(int totalPage, String rows) {
        return "{\"status\":true,\"totalPage\":" + totalPage + ",\"cpage\":1,\"data\":[" + rows + "]}";
    }

    /**
     * sourceData is a JSON string nested inside JSON, hence the double escaping: topic(7, "X")
     * yields a sourceData string value holding cataid 100000002 and key "7".
     */
    private static String topic(int id, String title) {
        return "{\"dataType\":\"RESOURCE\",\"id\":" + id + ",\"resourceType\":\"TOPIC\",\"title\":\"" + title
                + "\",\"sourceData\":\"{\\\"cataid\\\":\\\"100000002\\\",\\\"key\\\":\\\"" + id + "\\\"}\"}";
    }

    /**
     * The dataType is spelled CLOUMN exactly as the feed model reads it; items is raw JSON pasted
     * into the column's data array.
     */
    private static String column(String type, String title, String style, String items) {
        return "{\"dataType\":\"CLOUMN\",\"columnType\":\"" + type + "\",\"title\":\"" + title
                + "\",\"styleType\":\"" + style + "\",\"data\":[" + items + "]}";
    }

    /**
     * setup() takes the activity through create, start and resume. The home fragment is then
     * looked up among the attached support fragments, and the test fails if none is a
     * HomePageFragment.
     */
    private HomePageFragment start() {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof HomePageFragment) {
                return (HomePageFragment) each;
            }
        }
        throw new AssertionError("the home tab is shown");
    }

    /** Lays the list out at the given height until the text shows; null when it never does. */
    private TextView waitForText(HomePageFragment fragment, String text, int height) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds in all. A height of 20000 lays out every
        // row at once, while 400 or 1920 mimics one screen.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            fragment.recyclerView.layout(0, 0, 1080, height);
            TextView found = findText(fragment.recyclerView, text);
            // Needs isShown as well as a match, so a row that is bound but hidden does not count.
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the last match rather than the first, so after page 1 and page 2 requests to the
     * same path it yields the page 2 request.
     */
    private StandInServer.Recorded lastRequest(String path) {
        StandInServer.Recorded found = null;
        for (StandInServer.Recorded each : server.requests()) {
            if (each.path.equals(path)) {
                found = each;
            }
        }
        return found;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Thirty rows make the first page far taller than the 400 px viewport used below, so only
        // a scroll can reach its end.
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            rows.append(i > 1 ? "," : "").append(topic(i, "Entry " + i));
        }
        server.put(FEED, page(3, rows.toString()));
        HomePageFragment fragment = start();
        assertNotNull(waitForText(fragment, "Entry 1", 400));

        // Registering the same key again replaces the answer, so the next feed request gets a page
        // holding only entry 99.
        server.put(FEED, page(3, topic(99, "Next page entry")));
        // Scrolls well past the end to reach the last row, and the following wait lays the list
        // out 20000 px tall so the appended row gets bound.
        fragment.recyclerView.scrollBy(0, 100000);
        assertNotNull("the next page is appended", waitForText(fragment, "Next page entry", 20000));
        assertNotNull("the first page stays", findText(fragment.recyclerView, "Entry 1"));
        String query = lastRequest("api/v1/recommend/home").query;
        // Loading more asks for page=2 with refresh=1, whereas the first load checked in
        // HomePageFragmentTest sends page=1 and refresh=0.
        assertTrue(query, query.contains("page=2") && query.contains("refresh=1"));
    }

    @Test
    public void eachKindOfRowShowsItsItem() throws Exception {
        // One row of every kind. The photo row carries three thumbs, the video row carries info2,
        // and the WEB_COMPAT row carries a url and a webHeight instead of a title.
        server.put(FEED, page(1, topic(1, "Topic row")
                + ",{\"dataType\":\"RESOURCE\",\"id\":9,\"resourceType\":\"TOPIC\",\"title\":\"Photo row\","
                + "\"thumb\":[\"https://img.example/1.png\",\"https://img.example/2.png\",\"https://img.example/3.png\"]}"
                + ",{\"dataType\":\"RESOURCE\",\"id\":2,\"resourceType\":\"VIDEO\",\"title\":\"Video row\",\"info2\":\"Lab tour\"}"
                + ",{\"dataType\":\"RESOURCE\",\"id\":3,\"resourceType\":\"LIVE\",\"title\":\"Live row\"}"
                + "," + column("VIDEO", "Video column one", "1", "{\"id\":4,\"info\":{\"field1\":\"Lecture one\"}}")
                + "," + column("VIDEO", "Video column two", "2", "{\"id\":5,\"info\":{\"field1\":\"Lecture two\"}}")
                + "," + column("GROUP_REC", "Groups", "", "{\"id\":6,\"info\":{\"title\":\"Physics club\",\"author\":\"Ann\"}}")
                + "," + column("JOUR_REC", "Journals", "", "{\"id\":7,\"info\":{\"title\":\"Science Weekly\",\"issue\":\"No. 3\"}}")
                + "," + column("SPECIAL_REC", "Subjects", "", "{\"id\":8,\"info\":{\"title\":\"Optics\",\"author\":\"Bo\"}}")
                + "," + column("BOOK_REC", "Books", "", "{\"id\":10,\"info\":{\"title\":\"Algebra\"}}")
                + "," + column("LISTEN", "Audio", "", "{\"id\":11,\"info\":{\"title\":\"Evening talk\"}}")
                + "," + column("READ_CLASSIC", "Classics", "", "{\"id\":12,\"info\":{\"thumb\":\"https://img.example/c.png\"}}")
                + ",{\"dataType\":\"RESOURCE\",\"id\":13,\"resourceType\":\"WEB_COMPAT\",\"url\":\"https://cards.example/card\","
                + "\"webHeight\":200}"));
        HomePageFragment fragment = start();

        // Each text is waited for with the list laid out 20000 px tall, so rows far down the feed
        // are bound too.
        for (String text : new String[]{"Topic row", "Video row", "Lab tour", "Live row", "Video column one",
                "Lecture one", "Video column two", "Lecture two", "Groups", "Physics club", "Journals",
                "Science Weekly", "Subjects", "Optics", "Books", "Algebra", "Audio", "Evening talk", "Classics"}) {
            assertNotNull(text + " is shown", waitForText(fragment, text, 20000));
        }
        View photoRow = waitForText(fragment, "Photo row", 20000);
        // Climbs from the TextView to the RecyclerView's direct child, which is the row's item
        // view, so the following findViewById searches that row only.
        while (photoRow.getParent() != fragment.recyclerView) {
            photoRow = (View) photoRow.getParent();
        }
        ViewGroup images = photoRow.findViewById(R.id.ll_images);
        assertTrue("the three images are shown", images.isShown() && images.getChildCount() == 3);
        // findViewById on the list returns the first wv_content it meets; the test expects that to
        // be the WEB_COMPAT card and checks the URL the card loaded.
        WebView card = fragment.recyclerView.findViewById(R.id.wv_content);
        assertEquals("https://cards.example/card", shadowOf(card).getLastLoadedUrl());
    }

    @Test
    public void aNoteRowWithoutOtherInfoShows() throws Exception {
        // A NOTE row with only id, type and title must still bind and show its title.
        server.put(FEED, page(1, "{\"dataType\":\"RESOURCE\",\"id\":5,\"resourceType\":\"NOTE\",\"title\":\"Lab notes\"}"));
        HomePageFragment fragment = start();
        assertNotNull(waitForText(fragment, "Lab notes", 1920));
    }

    @Test
    public void notInterestedRemovesTheRowOnceTheServerAgrees() throws Exception {
        // Two rows, so after the first is removed there is still a row whose appearance marks that
        // the list was re-laid out.
        server.put(FEED, page(1, topic(7, "Week 3 reading") + "," + topic(8, "Week 4 reading")));
        server.put("rec.service.example/api/v1/recommend/disinterest", "{\"status\":true}");
        HomePageFragment fragment = start();
        TextView title = waitForText(fragment, "Week 3 reading", 1920);

        View row = title;
        while (row.getParent() != fragment.recyclerView) {
            row = (View) row.getParent();
        }
        // The row's own iv_del opens the fragment's popupMenu, and its uninterested button sends
        // the request.
        row.findViewById(R.id.iv_del).performClick();
        assertTrue("the popup opens", fragment.popupMenu.popupWindow.isShowing());
        fragment.popupMenu.uninterestedButton.performClick();

        assertNotNull(waitForText(fragment, "Week 4 reading", 1920));
        // The row only goes once the server's answer arrives, so this runs up to 50 more rounds of
        // layout until its title disappears.
        for (int i = 0; i < 50 && findText(fragment.recyclerView, "Week 3 reading") != null; i++) {
            waitForText(fragment, "Week 4 reading", 1920);
        }
        assertNull("the row is gone", findText(fragment.recyclerView, "Week 3 reading"));
        String query = lastRequest("api/v1/recommend/disinterest").query;
        // The request must name the row's id, 7 here, along with type=1.
        assertTrue(query, query.contains("id=7") && query.contains("type=1"));
    }

    @Test
    public void pinningARecentRecordKeepsItAndTellsTheServer() throws Exception {
        // The recent record is stored while logged in, so the home list shows it with an
        // iv_record_top pin button.
        AccountManager.getInstance().toLogin();
        ResourceLog log = new ResourceLog();
        log.setCataid("100000015");
        log.setKey("42");
        ResourceLogRepository.getInstance().addResourceLog(RuntimeEnvironment.getApplication(), log);
        server.put(FEED, page(1, topic(1, "Week 3 reading")));
        // The pin request is answered with result 1, which lets the success toast below appear.
        server.put("home.campus-app.example/apis/resource/topSign", "{\"result\":1}");
        HomePageFragment fragment = start();
        waitForText(fragment, "Week 3 reading", 1920);

        View pin = fragment.recyclerView.findViewById(R.id.iv_record_top);
        assertNotNull("the recent record is listed", pin);
        pin.performClick();
        // Runs the main-thread work the click posted before the toast and the local state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The toast text is compared literally, character for character.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The locally stored record must now read as pinned.
        assertTrue(ResourceLogRepository.getInstance().queryResourceStatus(RuntimeEnvironment.getApplication(), log)
                .getValue());
        StandInServer.Recorded request = null;
        // The request reaches the server off the main thread, so this polls up to 50 times, 50 ms
        // apart, before reading its query.
        for (int i = 0; i < 50 && request == null; i++) {
            Thread.sleep(50);
            request = lastRequest("apis/resource/topSign");
        }
        // The query must carry the record's key and topSign=1.
        assertTrue(request.query, request.query.contains("key=42") && request.query.contains("topSign=1"));
    }

    @Test
    public void clearingARecentRecordThroughItsSwipeMenuRemovesIt() throws Exception {
        AccountManager.getInstance().toLogin();
        ResourceLog log = new ResourceLog();
        log.setCataid("100000015");
        log.setKey("42");
        ResourceLogRepository.getInstance().addResourceLog(RuntimeEnvironment.getApplication(), log);
        server.put(FEED, page(1, topic(1, "Week 3 reading")));
        HomePageFragment fragment = start();
        waitForText(fragment, "Week 3 reading", 1920);
        assertNotNull("the recent record is listed", fragment.recyclerView.findViewById(R.id.iv_record_top));

        // Adapter position 1 is the recent record, just below the divider at position 0.
        RowSwipe.tap(fragment.recyclerView, 1, "Delete");
        // Confirms the delete in the dialog the swipe menu opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The records are read again 200 ms after the delete.
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the looper clock past that 200 ms delay with some margin, so the reload runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitForText(fragment, "Week 3 reading", 1920);

        // The swipe menu is the application's latest popup window, and it must be closed after the
        // delete.
        assertFalse("the swipe menu is closed", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull("the record is gone", fragment.recyclerView.findViewById(R.id.iv_record_top));
        // Both the list and the repository must lose the record.
        assertTrue(ResourceLogRepository.getInstance().loadResourceLogs(RuntimeEnvironment.getApplication())
                .getValue().isEmpty());
    }

    @Test
    public void schoolMicroServiceShowsInTheHeaderAndIsKept() throws Exception {
        AccountManager.getInstance().toLogin();
        // inputfid is set by reflection to 55, and the getSiteType request must send it as the fid
        // form field.
        ReflectionHelpers.setField(AccountManager.getInstance().getAccount(), "inputfid", 55);
        server.put("admin.example/siteInter/getSiteType",
                "{\"result\":1,\"data\":{\"weiSever\":{\"title\":\"Library services\",\"link\":\"https://lib.example/\"}}}");
        HomePageFragment fragment = start();

        TextView entry = fragment.header.findViewById(R.id.tv_wei_server);
        // The header entry fills in only after the server answers, so this polls for up to about
        // five seconds.
        for (int i = 0; i < 100 && !"Library services".contentEquals(entry.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Library services", entry.getText().toString());
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals("55", lastRequest("siteInter/getSiteType").fields.get("fid"));
        // The answer must also be held by the HomePageConfigManager singleton's cached micro
        // config, not only shown.
        assertEquals("Library services",
                HomePageConfigManager.getInstance().getCachedMicroConfig().getWeiSever().getTitle());
        entry.performClick();
        // Tapping the entry opens a web page with the configured link.
        assertEquals("https://lib.example/", openedPage().url);
    }

    @Test
    public void searchEntryFollowsTheAdsAnswer() throws Exception {
        // The ads answer turns on the search entry with isSearch 1 and gives the URL it opens.
        server.put("feed.example/apis/data/getAdsRecommend",
                "{\"msg\":{\"isSearch\":1,\"searchUrl\":\"https://search.example/box\"}}");
        HomePageFragment fragment = start();
        View search = fragment.header.findViewById(R.id.tv_search);
        // Waits until the view model holds the ads answer, because the search entry's visibility
        // follows that data.
        for (int i = 0; i < 100 && fragment.viewModel.getAdsData() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, search.getVisibility());

        search.performClick();
        assertEquals("https://search.example/box", openedPage().url);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next started
     * screen. The WebViewerParams ride in the "webViewerParams" extra.
     */
    private WebViewerParams openedPage() {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
    }

    @Test
    public void joiningAGroupOfTheGroupColumnSendsItsCode() throws Exception {
        AccountManager.getInstance().toLogin();
        // The group JSON is quoted into the source, and the source is quoted into the column item,
        // giving the two levels of nested JSON strings the feed uses.
        String group = quote("{\"bbsid\":\"g42\",\"name\":\"Physics club\"}");
        String source = quote("{\"cataid\":\"100000002\",\"key\":\"g42\",\"content\":" + group + "}");
        server.put(FEED, page(1, column("GROUP_REC", "Groups", "",
                "{\"id\":6,\"sourceData\":" + source + ",\"info\":{\"title\":\"Physics club\"}}")));
        server.put("learn.example/group/joinByCode", "{\"result\":1}");
        HomePageFragment fragment = start();
        // The join button is found by its string resource, since the row shows it instead of the
        // title.
        TextView join = waitForText(fragment, activity.getString(R.string.string_home_group_join), 1920);

        // After the join succeeds, the same button's text changes to the joined string.
        join.performClick();
        assertNotNull("the group shows as joined",
                waitForText(fragment, activity.getString(R.string.string_home_group_joined), 1920));
        // The welcome toast embeds the group's name and is compared literally.
        assertEquals("欢迎加入Physics club小组，快去留下你的足迹吧", ShadowToast.getTextOfLatestToast());
        // The code sent is the group's bbsid, g42.
        assertTrue(lastRequest("group/joinByCode").query.contains("code=g42"));
    }

    @Test
    public void subscribingASubjectOfTheSubjectColumnSendsIt() throws Exception {
        AccountManager.getInstance().toLogin();
        // The source is kept unquoted here so the request's resource field can be compared with it
        // verbatim.
        String source = "{\"cataid\":\"100000002\",\"key\":\"s8\"}";
        server.put(FEED, page(1, column("SPECIAL_REC", "Subjects", "",
                "{\"id\":8,\"sourceData\":" + quote(source) + ",\"info\":{\"title\":\"Optics\"}}")));
        server.put("home.campus-app.example/apis/subscribe/addResource", "{\"status\":1,\"messages\":\"Subscribed\"}");
        HomePageFragment fragment = start();
        TextView subscribe = waitForText(fragment, activity.getString(R.string.common_collection), 1920);

        subscribe.performClick();
        // The choice dialog appears only after the tap's work runs, so this polls for it.
        // clickOnItem(0) then picks the first choice.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull("the subject shows as subscribed",
                waitForText(fragment, activity.getString(R.string.added_subscription), 1920));
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        // The resource form field must equal the row's sourceData string byte for byte.
        assertEquals(source, lastRequest("apis/subscribe/addResource").fields.get("resource"));
    }

    @Test
    public void aTopicRowACourseRowAndANoteBannerOpenTheirScreens() throws Exception {
        // A topic row with key 42, a row whose content holds a course with id c5, and a banner
        // column whose one picture carries key n7.
        server.put(FEED, page(1, "{\"dataType\":\"RESOURCE\",\"id\":1,\"resourceType\":\"TOPIC\",\"title\":\"Chess night\","
                + "\"sourceData\":" + quote("{\"cataid\":\"100000020\",\"key\":\"42\"}") + "},"
                + "{\"dataType\":\"RESOURCE\",\"id\":2,\"resourceType\":\"TOPIC\",\"title\":\"Optics course\",\"sourceData\":"
                + quote("{\"cataid\":\"100000002\",\"key\":\"c5\",\"content\":" + quote("{\"id\":\"c5\",\"name\":\"Optics\"}") + "}") + "},"
                + column("ROTATION_PIC", "Banners", "", "{\"id\":5,\"info\":{\"thumb\":\"https://img.example/b.png\"},"
                + "\"sourceData\":" + quote("{\"cataid\":\"100000021\",\"key\":\"n7\"}") + "}")));
        HomePageFragment fragment = start();
        View row = waitForText(fragment, "Chess night", 1920);
        while (row.getParent() != fragment.recyclerView) {
            row = (View) row.getParent();
        }
        // Clicks the whole item view, which is where the row's click listener sits.
        row.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), topic.getComponent().getClassName());
        // The string key "42" arrives as a long topicId inside the "args" bundle.
        assertEquals(42, topic.getBundleExtra("args").getLong("topicId"));

        // Home drops a second tap within half a second as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View course = waitForText(fragment, "Optics course", 1920);
        while (course.getParent() != fragment.recyclerView) {
            course = (View) course.getParent();
        }
        course.performClick();
        // The course row opens a web page whose courseId comes from the content's id, c5.
        assertEquals("https://home.campus-app.example/courselist?type=2&courseId=c5", openedPage().url);

        BannerView banner = fragment.recyclerView.findViewById(R.id.view_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("n7", note.getStringExtra("noteId"));
    }

    @Test
    public void recentAndPinnedRecordsOpenTheirResources() throws Exception {
        AccountManager.getInstance().toLogin();
        // A class hub whose class the course no longer holds keeps the class as a record, and closes.
        server.put("mobilelearn.example/gas/course/info", "{\"result\":1,\"data\":{\"id\":\"c1\",\"clazzList\":[]}}");
        // The course info answer lists no classes, so this class is one the course no longer
        // holds. The hub must finish on its own, and the loop polls up to about five seconds for
        // that.
        Clazz gone = new Clazz();
        gone.id = "k9";
        gone.name = "Class Gone";
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        GroupTaskActivity.start(opener, gone, "c1", "Group tasks");
        GroupTaskActivity hub = Robolectric.buildActivity(GroupTaskActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !hub.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hub.isFinishing());
        // The note's content title, "Lab notes", is what the recent list shows as its label.
        Resource note = new Resource();
        note.setCataid("100000021");
        note.setKey("n7");
        note.setContent("{\"title\":\"Lab notes\"}");
        // The note is added before the topic. The test expects the note at row 0, the topic at row
        // 1 and the closed class at row 2.
        ResourceOpener.addRecent(RuntimeEnvironment.getApplication(), note);
        Resource topic = new Resource();
        topic.setCataid("100000020");
        topic.setKey("42");
        ResourceOpener.addRecent(RuntimeEnvironment.getApplication(), topic);
        ResourceLog pinned = new ResourceLog();
        pinned.setCataid("100000021");
        pinned.setKey("n7");
        // State 1 pins the note's record, so the sort screen lists that record alone.
        ResourceLogRepository.getInstance().toggleResourceState(RuntimeEnvironment.getApplication(), pinned, 1);
        server.put(FEED, page(1, topic(1, "Week 3 reading")));
        HomePageFragment fragment = start();
        waitForText(fragment, "Week 3 reading", 1920);

        // tv_enter opens RecentRecordActivity, and the intent it started is fed to buildActivity
        // so the screen gets the same extras.
        fragment.recyclerView.findViewById(R.id.tv_enter).performClick();
        RecentRecordActivity recent = Robolectric.buildActivity(RecentRecordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView records = recent.getListView();
        assertEquals("Lab notes", records.getAdapter().getItem(0));
        // performItemClick takes the view, the position and the row id; a null view is enough for
        // the list's click handling here.
        records.performItemClick(null, 0, 0);
        assertEquals("n7", shadowOf(recent).getNextStartedActivity().getStringExtra("noteId"));
        records.performItemClick(null, 1, 1);
        Intent opened = shadowOf(recent).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getBundleExtra("args").getLong("topicId"));
        assertEquals("Class Gone", records.getAdapter().getItem(2));

        View row = fragment.recyclerView.findViewById(R.id.iv_record_top);
        while (row.getParent() != fragment.recyclerView) {
            row = (View) row.getParent();
        }
        // A long click on the pinned row opens CommonRecordSortActivity.
        row.performLongClick();
        CommonRecordSortActivity sort = Robolectric.buildActivity(CommonRecordSortActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("only the pinned record", 1, sort.getListView().getCount());
        sort.getListView().performItemClick(null, 0, 0);
        opened = shadowOf(sort).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n7", opened.getStringExtra("noteId"));
    }

    /**
     * Gson writes a String as a JSON string literal with quotes and escapes, which is how nested
     * JSON is embedded as a string value.
     */
    private static String quote(String text) {
        return new Gson().toJson(text);
    }

    /**
     * Depth-first search that returns the first shown TextView whose whole text equals the given
     * text, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
