package com.elnoren.mobile.course.grouptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.RowSwipe;
import com.elnoren.mobile.course.ui.ClazzSortActivity;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The course's classes are listed, a class opens its management screen, and classes are created,
 * renamed, sorted and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsListManageActivityTest {

    /**
     * Recreated for each test in startServer; its recorded requests are what the delete assertion
     * reads.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is read back from server.url()
        // rather than fixed.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        // Undoes setup in reverse order.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void listsTheClassesAndOpensOne() throws Exception {
        // Two classes, so the count assertion is 2 and row index 1 maps to k2.
        server.put("mobilelearn.example/gas/clazz/list",
                "{\"result\":1,\"data\":[{\"id\":\"k1\",\"name\":\"Class A\"},{\"id\":\"k2\",\"name\":\"Class B\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsListManageActivity.class)
                .putExtra("courseId", "c1").putExtra("role", 1);
        GroupsListManageActivity activity = Robolectric.buildActivity(GroupsListManageActivity.class, intent).setup().get();

        // The list loads off the main thread. This polls at most 100 rounds of 50 ms, about 5 s,
        // sleeping and draining the main looper, and stops as soon as clazzList has an entry.
        for (int i = 0; i < 100 && activity.clazzList.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.clazzAdapter.getItemCount());

        // A null view with position 1 picks the second class, so the started intent must carry
        // classId k2.
        activity.itemClickListener.onItemClick(null, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupTaskManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("k2", started.getStringExtra("classId"));
    }

    @Test
    public void createsRenamesSortsAndDeletesClasses() throws Exception {
        // A single class k1 keeps swipe on row 0 and lets the delete query be matched on
        // clazzid=k1. The delete reply is registered before the screen starts.
        server.put("mobilelearn.example/gas/clazz/list", "{\"result\":1,\"data\":[{\"id\":\"k1\",\"name\":\"Class A\"}]}");
        server.put("mobilelearn.example/gas/clazz/delete", "{\"status\":true}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsListManageActivity.class)
                .putExtra("courseId", "c1").putExtra("role", 1);
        GroupsListManageActivity activity = Robolectric.buildActivity(GroupsListManageActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.clazzList.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The toolbar's right action opens the create screen.
        activity.toolbar.getRightAction().performClick();
        assertEquals(CreateGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Menu index 0 reuses CreateGroupActivity, but carries the swiped class's id under
        // clazzid.
        Intent rename = swipe(activity, 0);
        assertEquals(CreateGroupActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals("k1", rename.getStringExtra("clazzid"));
        Intent sort = swipe(activity, 1);
        assertEquals(ClazzSortActivity.class.getName(), sort.getComponent().getClassName());
        // Also checks that the sort intent resolves against the manifest, not only that it names
        // the class.
        assertNotNull(activity.getPackageManager().resolveActivity(sort, 0));

        // Index 2 shows a confirm dialog rather than a screen. The returned intent is ignored, and
        // the dialog's button is found by the common_delete string.
        swipe(activity, 2);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.common_delete)).performClick();
        // Waits until the delete has been recorded and the last gas/clazz request is a list
        // reload. That second condition means the screen refreshed after deleting. The wait is
        // bounded to 100 rounds.
        for (int i = 0; i < 100 && (server.request("mobilelearn.example/gas/clazz/delete") == null || !lastPath().equals("gas/clazz/list")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Scans every recorded request, not the last one, because the list reload comes after the
        // delete.
        boolean deleted = false;
        for (StandInServer.Recorded request : server.requests()) {
            deleted |= request.path.equals("gas/clazz/delete") && request.query.contains("clazzid=k1");
        }
        assertTrue(deleted);
    }

    /**
     * Returns the path of the last recorded request under gas/clazz/. It returns an empty string
     * when none was made yet, which keeps the wait loop going.
     */
    private String lastPath() {
        String last = "";
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.startsWith("gas/clazz/")) {
                last = request.path;
            }
        }
        return last;
    }

    /** Swipes the first class's row to the left and taps its menu's button at index button; the screen it opened. */
    static Intent swipe(GroupsListManageActivity activity, final int button) {
        // RowSwipe.tap finds the button by its title, so the order of menuItems decides which
        // index is rename, sort or delete.
        RowSwipe.tap(activity.clazzListView, 0, activity.menuItems.get(button).title);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text. It returns null
     * when nothing matches, and the caller's performClick would then throw.
     */
    private static View findText(View view, String text) {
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
