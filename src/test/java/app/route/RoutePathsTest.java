/*
 * Checks each route constant against the activity class it must open. MainTabActivity is built
 * first, so the application has started ARouter and there is a real activity to navigate from. The
 * route path is the failure message, so a failure names the route that went wrong.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.main.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ARouter routes of RoutePaths reach their activities once the application has started ARouter.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePathsTest {

    @Test
    public void routesStartTheirActivities() {
        Activity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String[][] routes = {
                {RoutePaths.SUBJECT_RESOURCE_ACTIVITY, "com.selnevio.recordereditor.activity.SubjectResourceActivity"},
                {RoutePaths.SELECT_NOTE_TYPE_ACTIVITY, "com.selnevio.recordereditor.activity.SelectNoteTypeActivity"},
                {RoutePaths.SYNC_DRAW_BOARD_ACTIVITY, "com.selnevio.recordereditor.activity.SyncDrawBoardActivity"},
        };
        for (String[] route : routes) {
            ARouter.getInstance().build(route[0]).navigation(activity, 1);
            // Each navigation is checked right after it is made, so the next started activity is
            // the one this route produced.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(route[0], route[1], started.getComponent().getClassName());
        }
    }
}
