/*
 * Starts RelatedGroupsFragment inside FragmentContainerActivity against a local test server that
 * answers with two groups, the second carrying an empty logo_img. The test expects a single row,
 * and clicking it must start a screen with groupId g1. The try/finally clears the server property
 * and stops the server even when an assertion fails.
 */
package app.client.mobile.group.related;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A user's related groups list one row a group that could be read, and each row opens its group.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedGroupsFragmentTest {

    @Test
    public void aGroupThatCannotBeReadGetsNoRow() throws Exception {
        StandInServer server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        try {
            AccountManager.getInstance().openLoginUrl(null);
            server.put("group.campus-app.example/groups/related", "{\"data\":[{\"id\":\"g1\",\"bbsid\":\"b1\",\"name\":\"Chess\"},"
                    + "{\"id\":\"g2\",\"bbsid\":\"b2\",\"name\":\"Go\",\"logo_img\":\"\"}]}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                    .putExtra("fragment", RelatedGroupsFragment.class.getName())
                    .putExtra("title", "My groups")
                    .putExtra("userInfo", AccountManager.getInstance().getAccount());
            FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
            ListView rows = ((RelatedGroupsFragment) screen.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).getListView();
            // The adapter is set only once the answer has been handled off the main thread; the
            // loop ends at the first adapter or after about two seconds of 20 ms sleeps.
            for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, rows.getAdapter().getCount());
            // A null view with position 0 and id 0 is enough to fire the list's item click
            // listener for the first row.
            rows.performItemClick(null, 0, 0);
            assertEquals("g1", shadowOf(screen).getNextStartedActivity().getStringExtra("groupId"));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }
}
