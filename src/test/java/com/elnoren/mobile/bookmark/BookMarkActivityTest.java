/*
 * Checks that the shortcut list leads to the download centre and that a started download appears
 * there by file name. Setup signs in and points ApiUrls.SERVER_PROPERTY at a fresh StandInServer,
 * which serves the file body. The test resumes a DownloadTask, opens SystemAppActivity, and taps
 * the shortcut row. It then builds BookMarkActivity from the exact intent the tap started and
 * reads the first row of its download fragment.
 */
package com.elnoren.mobile.bookmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.ui.SystemAppActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.mobile.download.core.DownloadHelper;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The download centre, opened from the app shortcuts, lists the user's downloads by file name.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void signOut() {
        // Signing out comes first, then the property and the server, in the reverse of signIn.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theShortcutOpensTheDownloadsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.put("files.example/guide.pdf", "%PDF-1.4");
        DownloadTask task = new DownloadTask();
        task.setId("guide");
        task.url = "https://files.example/guide.pdf";
        task.filePath = context.getCacheDir() + "/";
        task.fileName = "guide.pdf";
        // The task is resumed before the shortcut list opens. The final assertion expects this
        // task as the first row of the download centre.
        DownloadHelper.getInstance(context).resume(task);
        SystemAppActivity apps = Robolectric.buildActivity(SystemAppActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.listView);
        // Waits up to 100 × 50 ms = 5 s for the shortcut list to hold at least four rows, because
        // the click below targets position 3, the fourth row.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The clicked view is null. Position and id are both 3, and the started intent checked
        // below shows that row opens the download centre.
        list.performItemClick(null, 3, 3);

        // getNextStartedActivity removes and returns the intent the tap started. The centre is
        // built from that intent so it opens as the shortcut would open it.
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertEquals(BookMarkActivity.class.getName(), started.getComponent().getClassName());
        BookMarkActivity center = Robolectric.buildActivity(BookMarkActivity.class, started).setup().get();
        // The fragment's root view is read as a group whose first child is a text row for the
        // first download.
        ViewGroup rows = (ViewGroup) center.downloadFragment.getView();
        assertEquals("guide.pdf", ((TextView) rows.getChildAt(0)).getText().toString());
    }
}
