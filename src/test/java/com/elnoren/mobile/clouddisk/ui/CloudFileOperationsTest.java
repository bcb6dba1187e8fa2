/*
 * Drives the personal disk list through Robolectric against a local server whose replies each test
 * registers with put before it acts. openDisk starts the server, points ApiUrls at it through a
 * system property, seeds a listing of one folder and one file, logs in and opens
 * CloudFileListActivity; stopServer undoes these steps. Each test taps through the UI, then polls
 * the main looper until the list or a result changes, and checks both the rows shown and the
 * fields the server recorded. The helpers read the shared list and server fields, so they work
 * only after openDisk has run.
 */
package com.elnoren.mobile.clouddisk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.RowSwipe;
import com.elnoren.mobile.clouddisk.view.CloudCreateFolderHeader;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * From the personal disk's list: a new folder made from the more menu shows at the top, a file's
 * swipe menu renames, deletes and moves it, and the search bar finds files; each reaches the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileOperationsTest {

    private StandInServer server;
    /**
     * Set in openDisk; names and awaitRows read the list.
     */
    private CloudFileListActivity disk;
    private SwipeRecyclerView list;

    @Before
    public void openDisk() throws Exception {
        server = new StandInServer(null).start(0);
        // Set before the activity is built, so the disk's first list request can reach this
        // server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // The starting listing holds one folder and one file, which is why openDisk waits for two
        // rows and names() begins as [Photos, Report.pdf].
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
        AccountManager.getInstance().openLoginUrl(null);
        // editMode 0 and the personal cloud type's ordinal select the personal listing that the
        // server path above answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtra("editMode", 0)
                .putExtra(CloudFragment.KEY_YUN_PAN_TYPE, CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        disk = Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();
        list = disk.findViewById(R.id.recycler_view);
        awaitRows(2);
        // After both rows show, this advances the main looper clock by one second, so posts
        // delayed during setup have run before a test taps anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void stopServer() {
        // Reverses openDisk, so the next test starts logged out and with no server property.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aNewFolderShowsAtTheTop() throws Exception {
        server.put("disk.example/pan/folder/create", "{\"result\":true,\"data\":{\"resid\":\"f2\",\"name\":\"Trips\",\"isfile\":false}}");
        // The second right action opens the more popup, and ShadowPopupMenu then hands back the
        // newest popup.
        disk.<com.elnoren.library.widget.CToolbar>findViewById(R.id.title_bar).getRightAction2().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        tap(menu, disk.getString(R.string.create_folder));
        // The name screen is started for a result, and its request intent is kept so the result
        // can later be delivered against it.
        ShadowActivity.IntentForResult asked = shadowOf(disk).getNextStartedActivityForResult();
        CloudEditActivity edit = name(asked.intent, "Trips");
        // Polls up to 100 times at 50 ms, about 5 s, until the edit screen finishes.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The two activities were built separately, so the edit screen's result code and intent
        // are passed to the disk with receiveResult.
        shadowOf(disk).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        awaitRows(3);

        // The registered listing still holds only two entries, so showing three rows with Trips
        // first means the disk inserted the new folder at the top itself.
        assertEquals("[Trips, Photos, Report.pdf]", names());
        assertEquals("Trips", request("pan/folder/create").fields.get("name"));
    }

    @Test
    public void aFileIsRenamedFromItsSwipeMenu() throws Exception {
        server.put("disk.example/pan/rename", "{\"result\":true}");
        // Row 1 is Report.pdf, the file in the starting listing.
        swipe(1, R.string.common_rename);
        // The listing is replaced before confirming, so the refresh after the rename returns the
        // new name; the test waits on that name because the row count stays two.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"r1\",\"name\":\"Summary.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
        // The rename screen is not started for a result, so it comes from getNextStartedActivity.
        name(shadowOf(disk).getNextStartedActivity(), "Summary.pdf");
        for (int i = 0; i < 100 && !names().contains("Summary.pdf"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[Photos, Summary.pdf]", names());
        assertEquals("r1 Summary.pdf", request("pan/rename").fields.get("resid") + " " + request("pan/rename").fields.get("name"));
    }

    @Test
    public void aFileIsDeletedFromItsSwipeMenu() throws Exception {
        server.put("disk.example/pan/personal/delete", "{\"result\":true}");
        swipe(1, R.string.common_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's button is found by its label, searching the whole decor view.
        findButton((ViewGroup) confirm.getWindow().getDecorView(), disk.getString(R.string.delete)).performClick();
        // The listing was not replaced, so one remaining row shows the disk dropped the row
        // without relisting.
        awaitRows(1);

        assertEquals("[Photos]", names());
        assertEquals("r1", request("pan/personal/delete").fields.get("resids"));
    }

    @Test
    public void aFileIsMovedIntoTheFolderChosen() throws Exception {
        server.put("disk.example/pan/transfer", "{\"result\":true}");
        swipe(1, R.string.common_move);
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().get();
        // The folder list is the first child of the chooser's content view.
        ListView folders = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 100 && folders.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 1 must be Photos before the click below picks it.
        assertEquals("Photos", folders.getAdapter().getItem(1));
        // Only the folder is listed from now on, so the refresh after the move shows one row.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"}]}");
        folders.performItemClick(null, 1, 1);
        StandInServer.Recorded moved = null;
        // Polls the recorded requests for the transfer call, again up to about 5 s.
        for (int i = 0; i < 100 && moved == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            moved = server.requests().stream().filter(r -> r.path.equals("pan/transfer")).findFirst().orElse(null);
        }

        awaitRows(1);
        assertEquals("[Photos]", names());
        // resid is the moved file and fldid the chosen folder.
        assertEquals("r1 f1", moved.fields.get("resid") + " " + moved.fields.get("fldid"));
    }

    @Test
    public void theSearchBarFindsFiles() throws Exception {
        server.put("disk.example/pan/personal/search", "{\"result\":true,\"data\":["
                + "{\"resid\":\"r7\",\"name\":\"Budget.xls\",\"isfile\":true,\"puid\":\"10001\"}]}");
        CloudFragment fragment = (CloudFragment) disk.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        fragment.searchBar.performClick();
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().get();
        // The keyword field is the first child of the first child of the search screen's content.
        EditText keyword = (EditText) ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        keyword.setText("Budget");
        // Firing the IME search action starts the query, as pressing search on a keyboard would.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        SwipeRecyclerView found = search.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && found.getChildCount() < 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Budget.xls", ((TextView) found.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The keyword goes in the query string rather than in the form fields.
        assertEquals(true, request("pan/personal/search").query.contains("keyword=Budget"));
    }

    /** Swipes the row at position to the left and taps its menu item labelled label. */
    private void swipe(int position, int label) {
        RowSwipe.tap(list, position, disk.getString(label));
    }

    /** Starts the name screen the disk asked for, types name and confirms. */
    private static CloudEditActivity name(Intent intent, String name) {
        // The name screen's first child is the header holding the text, and its second child
        // confirms.
        CloudEditActivity edit = Robolectric.buildActivity(CloudEditActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((CloudCreateFolderHeader) layout.getChildAt(0)).setEditContent(name);
        layout.getChildAt(1).performClick();
        return edit;
    }

    /**
     * Clicks every item whose title matches, not only the first; nothing happens if none matches.
     */
    private static void tap(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
    }

    /**
     * Searches depth-first and returns the first Button with exactly this text, or null when none
     * is found.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button && ((Button) group.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) group.getChildAt(i);
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                Button found = findButton((ViewGroup) group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Recorded paths carry no host, so "pan/rename" matches the request sent to
     * "disk.example/pan/rename". Optional.get throws NoSuchElementException when no such request
     * was recorded.
     */
    private StandInServer.Recorded request(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get();
    }

    private String names() {
        List<String> names = new ArrayList<>();
        // Counts only the rows laid out as children, which is every row for these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names.toString();
    }

    private void awaitRows(int count) throws InterruptedException {
        // Stops on the exact count or after about 5 s, without failing, so the assertion that
        // follows reports any mismatch.
        for (int i = 0; i < 100 && list.getChildCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
