/*
 * Tests OtherCloudSaveActivity receiving a file through an ACTION_VIEW or ACTION_SEND intent and
 * sending it to the cloud disk. Each test writes a file into a temporary folder and registers JSON
 * answers for the upload token, upload check and upload routes on the StandInServer that
 * startServer points ApiUrls.SERVER_PROPERTY at. It then drives the save button and the
 * CloudChooseFolderActivity that button starts. The tests poll the server's recorded requests
 * while idling the main looper, then read form fields and the uploaded file from the matching
 * record. stopServer logs out and clears the property and the server after every test.
 */
package com.elnoren.mobile.clouddisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A file that another app hands over (viewed or shared) is saved into the folder chosen on the
 * cloud disk: the server, which does not hold it yet, receives it with the upload token.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherCloudSaveActivityTest {
    /**
     * A fresh folder for each test, removed when the test ends, so one test's files are never seen
     * by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Set before any activity is built so that their requests reach this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
        // The write-storage permission is granted up front so that no permission request stops the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Logging out and clearing the property let the next test start from no account and no
        // server.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aHandedOverFileIsSavedToTheCloudDisk() throws Exception {
        // A check answering result false means the disk does not hold the file yet, so an upload
        // follows; the token t1 from the first route must reach it.
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/check", "{\"result\":false}");
        server.put("disk.example/upload", "{\"result\":true}");
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        OtherCloudSaveActivity activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, view).setup().get();
        // The name shown is the file's name taken from the URI.
        assertEquals("report.txt", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.btn_save).performClick();
        // The save button starts the folder chooser; Robolectric does not launch it, so its intent
        // is replayed into a CloudChooseFolderActivity built here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        CloudChooseFolderActivity choose = Robolectric.buildActivity(CloudChooseFolderActivity.class, chooser).setup().get();
        ListView folders = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        // Picks position 0; in the sharing test the one listed folder sits at position 1, so
        // position 0 is an entry the chooser shows ahead of the listed folders.
        folders.performItemClick(null, 0, 0);

        StandInServer.Recorded upload = null;
        // Up to 100 rounds of 50 ms, about five seconds; an upload record counts only once the
        // latest toast shows the success text, so the checks run after the save has been reported.
        for (int i = 0; i < 100 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (StandInServer.Recorded request : server.requests()) {
                if (request.path.equals("upload") && "保存成功".equals(ShadowToast.getTextOfLatestToast())) {
                    upload = request;
                }
            }
        }
        // The token from the token route comes back as the _token form field.
        assertEquals("t1", upload.fields.get("_token"));
        // The record gives the path where the uploaded file part was stored; its text must be the
        // file's content.
        assertEquals("minutes", new String(Files.readAllBytes(new File(upload.files.get("file")).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFolderChosenAfterTurningTheDeviceStillTakesTheFile() throws Exception {
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/check", "{\"result\":false}");
        server.put("disk.example/upload", "{\"result\":true}");
        File file = folder.newFile("report.txt");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        OtherCloudSaveActivity activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, view).setup().get();

        activity.findViewById(R.id.btn_save).performClick();
        // recreate() destroys and rebuilds the chooser, as turning the device does, before the
        // folder is picked; the pick must still reach the upload.
        CloudChooseFolderActivity choose = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().recreate().get();
        ((ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        StandInServer.Recorded upload = null;
        for (int i = 0; i < 100 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = server.requests().stream().filter(r -> r.path.equals("upload")).findFirst().orElse(null);
        }
        // A missing record becomes null here, so the failure reads as a wrong token rather than a
        // null pointer.
        assertEquals("t1", upload == null ? null : upload.fields.get("_token"));
    }

    @Test
    public void aFileSharedFromAnotherAppGoesIntoTheFolderChosen() throws Exception {
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/check", "{\"result\":false}");
        server.put("disk.example/upload", "{\"result\":true}");
        // The personal list answers one folder, Photos, with resid f1.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false}]}");
        File file = folder.newFile("trip.txt");
        Files.write(file.toPath(), "day one".getBytes(StandardCharsets.UTF_8));
        // A share carries the file's URI in EXTRA_STREAM instead of the intent data.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The component is the one the package manager resolves for this share intent, so the test
        // also needs the manifest to accept a text/plain share.
        send.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name));
        OtherCloudSaveActivity activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, send).setup().get();

        activity.findViewById(R.id.btn_save).performClick();
        CloudChooseFolderActivity choose = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView folders = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        // The chooser's list fills once the listing arrives; this waits for at least two entries
        // before picking position 1.
        for (int i = 0; i < 100 && folders.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        folders.performItemClick(null, 1, 1);
        StandInServer.Recorded upload = null;
        for (int i = 0; i < 100 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = server.requests().stream().filter(r -> r.path.equals("upload")).findFirst().orElse(null);
        }
        // The chosen folder's resid goes in the folder field.
        assertEquals("f1", upload.fields.get("folder"));
        assertEquals("day one", new String(Files.readAllBytes(new File(upload.files.get("file")).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theShareActionAsksForTheFileByItsCrc() throws Exception {
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/check", "{\"result\":false}");
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        OtherCloudSaveActivity activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, view).setup().get();

        // The title bar's right action sends an upload/check request for the file.
        activity.titleBar.getRightAction().performClick();
        StandInServer.Recorded check = null;
        for (int i = 0; i < 100 && check == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            check = server.requests().stream().filter(r -> r.path.equals("upload/check")).findFirst().orElse(null);
        }
        // The expected crc is CRC32 over the file's UTF-8 bytes, written by Long.toHexString in
        // lower-case hex without leading zeros; the trailing & requires a whole parameter followed
        // by another.
        CRC32 crc = new CRC32();
        crc.update("minutes".getBytes(StandardCharsets.UTF_8));
        assertTrue(check.query, check.query.contains("crc=" + Long.toHexString(crc.getValue()) + "&"));
    }
}
