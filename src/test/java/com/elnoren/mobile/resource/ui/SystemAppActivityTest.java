/*
 * Checks that SystemAppActivity fills the local resource store with the default app shortcuts for
 * the signed-in user and lists them. It also checks that the screen reloads from the store when an
 * edit returns and lets go of its edit receiver when destroyed. ResourceNoteDbHelper is read and
 * written directly to confirm what the screen stores. Loading is asynchronous, so the tests poll
 * the list adapter, either inline or through waitForCount.
 */
package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import app.mobile.main.resource.db.ResourceNoteDbHelper;

/**
 * The app shortcuts of a new user are put into the local store and listed from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppActivityTest {

    @Before
    public void signIn() {
        AccountManager.getInstance().toLogin();
    }

    @After
    public void signOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void listsTheShortcutsOfTheLocalStore() throws Exception {
        SystemAppActivity activity = Robolectric.buildActivity(SystemAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The store is filled in the background, so the test waits until the adapter has any rows.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first child of each row view is taken as its name label.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        assertEquals("[Bookmarks, My courses, Cloud drive, Download centre]", names.toString());
        // Four rows must be listed, and four resources must be stored under the user's uid.
        assertEquals(4, ResourceNoteDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .queryByOwner(AccountManager.getInstance().getAccount().getUid()).size());
    }

    @Test
    public void anEditReloadsTheListFromTheLocalStore() throws Exception {
        SystemAppActivity activity = Robolectric.buildActivity(SystemAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        waitForCount(list, 4);
        Resource calendar = new Resource();
        // The calendar resource goes straight into the store with order 10, without the screen
        // knowing, so only a reload from the store can list it.
        calendar.setOwner(AccountManager.getInstance().getAccount().getUid());
        calendar.setCataid("100000009");
        calendar.setKey("calendar");
        calendar.setContent("{\"appid\":\"calendar\",\"cataid\":\"100000009\",\"appname\":\"Calendar\",\"isWebapp\":0}");
        calendar.setOrder(10);
        ResourceNoteDbHelper.getInstance(RuntimeEnvironment.getApplication()).insert(calendar);

        // onEdit is called directly with the first row. The activity starts SystemAppEditActivity
        // for a result, and the intent is peeked so the editor can be built from it.
        activity.onEdit((Resource) list.getAdapter().getItem(0));
        ShadowActivity shadow = shadowOf(activity);
        Intent editIntent = shadow.peekNextStartedActivityForResult().intent;
        SystemAppEditActivity editor = Robolectric.buildActivity(SystemAppEditActivity.class, editIntent).setup().get();
        // Tapping llFolder sets the editor's result, which is then handed back to the activity by
        // hand.
        editor.findViewById(R.id.llFolder).performClick();
        shadow.receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitForCount(list, 4);

        // After the reload the list still has four rows, with the inserted calendar as the fourth,
        // so the rows come from the store and not from the earlier adapter contents.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("calendar", ((Resource) list.getAdapter().getItem(3)).getKey());
    }

    @Test
    public void theEditReceiverIsLetGoWhenTheScreenCloses() {
        // setup followed by destroy runs the whole lifecycle. Afterwards no receiver on the
        // application may still filter for the editor's action.
        Robolectric.buildActivity(SystemAppActivity.class).setup().destroy();

        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("com.elnoren.mobile.resource.ui.SystemAppEditActivity"));
        }
    }

    /**
     * Polls up to 100 rounds of 50 ms, about five seconds, and returns without failing if the
     * count never matches, so callers assert afterwards.
     */
    private static void waitForCount(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
