/*
 * Drives the subject list opened by a page's CLIENT_USER_SUBJECTS notification, which starts
 * ResSubjectActivity. Each create pass goes through CreateSubjectActivity and
 * subject/createSubject on a StandInServer, and the resulting subject lands in
 * ResourceNoteDbHelper under the signed-in uid. After a pause and resume of the list screen, the
 * rows must show the stored subjects, and tapping one must start EditSubjectActivity with its
 * title and id. Before points ApiUrls.SERVER_PROPERTY at the server and signs in; After undoes
 * both in reverse order.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.mobile.main.resource.db.ResourceNoteDbHelper;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A page's CLIENT_USER_SUBJECTS opens the user's subjects: the create item makes subjects on the server, the list
 * shows those kept in the local store, and a tap opens the subject's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ResSubjectActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void twoSubjectsMadeFromTheListAreListedAndOpen() throws Exception {
        WebViewerParams page = new WebViewerParams();
        page.html = "<html><body>page</body></html>";
        WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", page)).setup().get();
        web.fragment.new JsInterfaceBridge().postNotification("CLIENT_USER_SUBJECTS", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(web).getNextStartedActivity();
        // The intent must carry from=protocol and mode=1; joining them into one string checks both
        // in a single assertion.
        assertEquals("protocol 1", opened.getStringExtra("from") + " " + opened.getIntExtra("mode", 0));
        ActivityController<ResSubjectActivity> controller = Robolectric.buildActivity(ResSubjectActivity.class, opened).setup();
        ResSubjectActivity screen = controller.get();
        // The list is taken as the first child of the content frame rather than looked up by an
        // id.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        create(screen, list, "s1", "mooc_9", "Plants", 1);
        create(screen, list, "s2", "mooc_12", "Rivers", 2);
        // The rows are read only after the screen has gone through a pause and resume cycle.
        controller.pause().resume();

        List<String> rows = new ArrayList<>();
        // Header rows are skipped by starting at getHeaderViewsCount, and each item's
        // String.valueOf must equal the subject's name.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        assertEquals("[Plants, Rivers]", rows.toString());
        // Position 3 falls on Rivers, the second subject row. Position 1 is the create item that
        // create taps.
        list.performItemClick(null, 3, 3);
        Intent subject = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditSubjectActivity.class.getName(), subject.getComponent().getClassName());
        // The id extra must be 12, the number after mooc_ in the aid the server answered for
        // Rivers.
        assertEquals("Rivers 12", subject.getStringExtra("title") + " " + subject.getStringExtra("id"));
    }

    /** Taps the create item and makes the subject that the server answers with; waits until the store holds count. */
    private void create(ResSubjectActivity screen, ListView list, String key, String aid, String name, int count) throws Exception {
        // The content field is a JSON string nested inside the JSON answer, hence the doubled
        // escaping. It carries the aid and the app name that become the stored subject.
        server.put("mooc1-api.example/subject/createSubject", "{\"result\":1,\"cataid\":\"100000001\",\"key\":\"" + key + "\","
                + "\"content\":\"{\\\"aid\\\":\\\"" + aid + "\\\",\\\"appname\\\":\\\"" + name + "\\\"}\"}");
        // A real row view built by getView(1) is passed as the tapped view, and position 1 is the
        // create item.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The type extra confirms the tap opened the creator in TYPE_NEW_SUBJECT mode before the
        // creator is built.
        assertEquals(CreateSubjectActivity.TYPE_NEW_SUBJECT, intent.getIntExtra("type", 0));
        CreateSubjectActivity creator = Robolectric.buildActivity(CreateSubjectActivity.class, intent).setup().get();
        creator.courseNameEdit.setText(name);
        creator.rightButton.performClick();
        ResourceNoteDbHelper store = ResourceNoteDbHelper.getInstance(screen);
        String uid = AccountManager.getInstance().getAccount().getUid();
        // count is the running total expected after this call, 1 and then 2, so the wait also
        // counts subjects stored by earlier calls.
        for (int i = 0; i < 100 && store.queryByOwner(uid).size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(store.queryByOwner(uid).size() >= count);
    }
}
