/*
 * Checks the attach panel that the chat's more button opens in ChattingActivity. Its pager has
 * three pages and the first holds eight actions. Each named action starts its picker screen,
 * except the local file action, which shows a popup. Camera and location permissions are granted
 * up front, and activities started so far are drained so that each later read sees only what one
 * tap started. tap finds an action by its name resource across all pages, and next reduces a
 * started intent to its bare class name.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.chat.input.ChatFooterFragment;
import app.main.module.chat.OperationItem;

/**
 * The chat's more button shows the attach panel, eight actions a page; each action tapped opens
 * its picker.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationFragmentTest {

    @Test
    public void eachActionOfTheChatsAttachPanelOpensItsPicker() {
        AccountManager.getInstance().openLoginUrl(null);
        // The camera and location actions are tapped below, so their permissions are granted
        // before the chat is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-41").putExtra("showUsername", "u-41");
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OperationFragment panel = null;
        // The panel is held by the ChatFooterFragment among the activity's fragments; if there is
        // none, panel stays null and the next assertion fails on it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatFooterFragment) {
                panel = ((ChatFooterFragment) fragment).panelPager;
            }
        }
        assertEquals(3, panel.viewPager.getAdapter().getCount());
        // Only the first page is counted here: it holds eight actions.
        assertEquals(8, ((GridView) panel.pageViews.get(0)).getAdapter().getCount());
        ShadowActivity shadow = shadowOf(activity);
        // Drains the activity recorded so far, so each next call below reads only the one started
        // by the tap just before it.
        shadow.getNextStartedActivity();

        tap(panel, R.string.attach_picture);
        assertEquals("AlbumActivity", next(shadow));
        tap(panel, R.string.attach_take_pic);
        assertEquals("JCameraActivity", next(shadow));
        tap(panel, R.string.attach_yun_pan);
        assertEquals("CloudFileListActivity", next(shadow));
        tap(panel, R.string.attach_note);
        assertEquals("NoteSelectActivity", next(shadow));
        tap(panel, R.string.attach_live);
        // The three actions before location all start WebAppViewerActivity; only the class is
        // compared, not which page it shows.
        assertEquals("WebAppViewerActivity", next(shadow));
        tap(panel, R.string.attach_qa);
        assertEquals("WebAppViewerActivity", next(shadow));
        tap(panel, R.string.attach_grade);
        assertEquals("WebAppViewerActivity", next(shadow));
        tap(panel, R.string.attach_location);
        assertEquals("MyLocationMapActivity", next(shadow));
        tap(panel, R.string.attach_local_file);
        // The local file action starts no activity but shows a popup window, read through the
        // application shadow's latest popup.
        assertEquals(true, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Searches every page's grid in order and clicks the first item whose OperationItem name
     * resource matches, then idles so the started activity is recorded; a name on no page throws
     * AssertionError.
     */
    private static void tap(OperationFragment panel, int nameRes) {
        for (Object page : panel.pageViews) {
            GridView grid = (GridView) page;
            ListAdapter items = grid.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (((OperationItem) items.getItem(i)).getNameRes() == nameRes) {
                    grid.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no action " + nameRes);
    }

    private static String next(ShadowActivity shadow) {
        Intent started = shadow.getNextStartedActivity();
        // The greedy pattern drops everything up to the last dot, so ".ui.AlbumActivity" becomes
        // "AlbumActivity"; with nothing started the result is null.
        return started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
