/*
 * Runs the cloud disk end to end under Robolectric: opening it from the me tab, uploading picked
 * files into personal, shared and unit folders, pinning from the swipe menu, choosing a file or a
 * subscribed resource for a chat, saving a page's file into a chosen folder, and opening files
 * from their details. startServer points ApiUrls at a local server seeded with one folder and one
 * file, and each test registers further replies before it drives the UI. Activities are built one
 * at a time, so the tests carry started intents and results from one activity to the next by hand
 * and poll the main looper for asynchronous work. openDisk, upload and awaitRows chain these steps
 * for most tests.
 */
package com.elnoren.mobile.clouddisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.RowSwipe;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.jsbridge.handler.OpenCloudDiskExecutor;
import app.jsbridge.handler.SaveCloudHandler;
import app.main.config.AppPaths;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The cloud disk, opened from the me tab, lists the user's files from the server and uploads the
 * files picked into the open folder (a shared folder's through its share), listing them with the
 * server's ids; opened to
 * choose from a chat, it hands the file chosen back to the chat, and so the resource picked from the
 * user's subscriptions; a page's file is saved into the folder chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Set before any activity is built, so every request in a test goes to this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // The default listing, with one folder and one file; tests that need other rows replace it
        // before opening the disk.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
    }

    @After
    public void stopServer() {
        // Logs out and clears the property, so each test starts from the same state.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void meTabOpensTheCloudDiskWithTheUsersFiles() throws Exception {
        AccountManager.getInstance().toLogin();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Idling lets the tab switch finish before the yunPan entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.yunPan).performClick();

        // The intent is checked for its target first and only then built into the disk.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), started.getComponent().getClassName());
        CloudFileListActivity disk = Robolectric.buildActivity(CloudFileListActivity.class, started).setup().get();
        // Rows are read from the list children in their display order.
        RecyclerView list = awaitRows(disk);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals("[Photos, Report.pdf]", names.toString());
        assertEquals("Cloud disk", ((CToolbar) disk.findViewById(R.id.title_bar)).getTitleView().getText().toString());
    }

    @Test
    public void filesPickedAreUploadedIntoTheOpenFolderAndListedWithTheirServerIds() throws Exception {
        // curDir is d0 rather than 0, so the folder field of each upload can be told apart from
        // the default.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"d0\",\"data\":["
                + "{\"resid\":\"f1\",\"name\":\"Photos\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
        // Both uploads get the same reply, so both new rows show r9 and o1.
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"o1\",\"resid\":\"r9\"}}");
        CloudFileListActivity disk = openDisk();
        RecyclerView list = awaitRows(disk);
        List<File> picked = upload(disk);

        List<String> rows = new ArrayList<>();
        // Adapter positions line up with the visible rows here, so row i's ids come from
        // getItem(i).
        CloudFragment shown = (CloudFragment) disk.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()
                    + " " + shown.adapter.getItem(i).getResid() + " " + shown.adapter.getItem(i).getObjectId());
        }
        // The two picked files show in pick order after the folder and before the older file;
        // their names are random temp names and come from picked.
        assertEquals("[Photos f1 null, " + picked.get(0).getName() + " r9 o1, " + picked.get(1).getName() + " r9 o1, Report.pdf r1 null]",
                rows.toString());
        // Each entry is the folder and shareid of one upload; a missing shareid prints as null,
        // and the folder is the listing's curDir.
        assertEquals("[d0 null, d0 null]", uploadsSent().toString());
    }

    @Test
    public void filesUploadedIntoASharedFolderGoThroughItsShare() throws Exception {
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"d0\",\"data\":["
                + "{\"resid\":\"f2\",\"name\":\"Team\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_SHARED_RWFOLDER\","
                + "\"shareInfo\":{\"shareid\":\"s7\",\"owner\":\"10001\",\"rw\":{\"shareid\":\"s7\"}}},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"o1\",\"resid\":\"r9\"}}");
        CloudFileListActivity disk = openDisk();
        // Row 0 is the Team folder, and clicking it opens that folder before the upload.
        awaitRows(disk).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        upload(disk);

        // Inside a shared folder the folder field becomes the folder's resid f2 and the share s7
        // goes along, instead of d0 and null.
        assertEquals("[f2 s7, f2 s7]", uploadsSent().toString());
    }

    @Test
    public void twoFilesUploadedIntoAUnitFolderOfAPageGoWithItsFid() throws Exception {
        // The unit disk first asks for authorisation; its query is checked at the end.
        server.put("disk.example/pan/unit/auth", "{\"result\":true,\"data\":{\"isSuperAdmin\":false}}");
        server.put("disk.example/pan/unit/list", "{\"result\":true,\"curDir\":\"u0\",\"data\":["
                + "{\"resid\":\"u1\",\"name\":\"Courses\",\"isfile\":false,\"restype\":\"RES_TYPE_YUNPAN_FOLDER\"},"
                + "{\"resid\":\"u2\",\"name\":\"Timetable.pdf\",\"isfile\":true,\"puid\":\"10002\"}]}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"o1\",\"resid\":\"r9\"}}");
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // The page's bridge call asks for the disk with cloudType 1 and fid 55, and the disk is
        // started from the page.
        new OpenCloudDiskExecutor(page, page.fragment.getWebClient()).handle("{\"folderEnable\":1,\"titleClickAble\":0,\"cloudType\":1,\"fid\":\"55\"}");
        CloudFileListActivity disk = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // Row 0 is the Courses folder u1, which is opened before the upload.
        awaitRows(disk).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        upload(disk);

        List<String> sent = new ArrayList<>();
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.equals("upload")) {
                sent.add(request.fields.get("folder") + " " + request.fields.get("fid"));
            }
        }
        // Each of the two uploads names folder u1 and carries the page's fid 55.
        assertEquals("[u1 55, u1 55]", sent.toString());
        assertTrue(request("pan/unit/auth").query.contains("fid=55"));
    }

    @Test
    public void theUsersFileIsPinnedFromItsSwipeMenuAndAnothersFileHasNone() throws Exception {
        // Row 0 has puid 10002 and row 1 the user's puid 10001, so only row 1 may offer a swipe
        // menu.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"r2\",\"name\":\"Shared.pdf\",\"isfile\":true,\"puid\":\"10002\"},"
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\"}]}");
        server.put("disk.example/pan/stick", "{\"result\":true,\"msg\":\"Pinned\"}");
        RecyclerView list = awaitRows(openDisk());
        // The other person's file opens with no menu items at all.
        assertEquals("[]", RowSwipe.open(list, 0).toString());

        // After the pin the relisting puts r1 first with topsort 1; it is registered before the
        // tap so the refresh returns it.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"isfile\":true,\"puid\":\"10001\",\"topsort\":1},"
                + "{\"resid\":\"r2\",\"name\":\"Shared.pdf\",\"isfile\":true,\"puid\":\"10002\"}]}");
        RowSwipe.tap(list, 1, "Pin");
        // Polls until Report.pdf reaches row 0, up to about 5 s.
        for (int i = 0; i < 100 && !((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals("Report.pdf"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Report.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Once pinned, the file's menu offers Unpin in place of Pin.
        assertEquals("[Unpin, Move, Rename, Delete]", RowSwipe.open(list, 0).toString());
        // The stick request names the file's owner and the file itself.
        assertEquals("10001 r1", request("pan/stick").fields.get("puid") + " " + request("pan/stick").fields.get("resid"));
    }

    /** The folder and share of each upload that reached the server. */
    private List<String> uploadsSent() {
        // Keeps the order the uploads were recorded in, so "[d0 null, d0 null]" means two uploads
        // into d0 without a share.
        List<String> sent = new ArrayList<>();
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.equals("upload")) {
                sent.add(request.fields.get("folder") + " " + request.fields.get("shareid"));
            }
        }
        return sent;
    }

    /** The cloud disk as the me tab opens it. */
    private static CloudFileListActivity openDisk() {
        // Logs in and opens the disk the way meTabOpensTheCloudDiskWithTheUsersFiles does, and
        // returns it built.
        AccountManager.getInstance().toLogin();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.yunPan).performClick();
        return Robolectric.buildActivity(CloudFileListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Uploads two new files into the folder open on top: "more", upload, the file manager picks them
     * and the upload list uploads them; its result goes back to the disk. The files picked.
     */
    private static List<File> upload(CloudFileListActivity disk) throws Exception {
        // Real temp files give the uploads content; their names vary from run to run.
        File one = File.createTempFile("notes", ".txt");
        File two = File.createTempFile("slides", ".pdf");
        ((CloudFragment) disk.getSupportFragmentManager().findFragmentById(R.id.fl_container)).toolbar.getRightAction2().performClick();
        // tap looks up the newest popup menu on each call, so the second call lands on whatever
        // popup is newest after the first tap.
        tap(disk.getString(R.string.cloud_upload_file));
        tap(disk.getString(R.string.cloud_upload_file));
        // The disk starts the file manager for a result, which is delivered back to the disk at
        // the end.
        ShadowActivity.IntentForResult opened = shadowOf(disk).getNextStartedActivityForResult();
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, opened.intent).setup().get();
        // The data holds the first file and the ClipData holds both, the form a picker returns for
        // a multiple choice.
        Intent picked = new Intent().setData(Uri.fromFile(one));
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(one)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(two)));
        // The file manager's own picker request is answered with RESULT_OK and both files.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // After the pick, the file manager starts the upload list for a result.
        Intent uploadList = shadowOf(files).getNextStartedActivityForResult().intent;
        UploadListActivity upload = Robolectric.buildActivity(UploadListActivity.class, uploadList).setup().get();
        // Waits up to about 5 s for the upload list to finish its uploads and close.
        for (int i = 0; i < 100 && !upload.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Results are passed up the chain by hand: upload list to file manager, then file manager
        // to disk.
        shadowOf(files).receiveResult(uploadList, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        shadowOf(disk).receiveResult(opened.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.asList(one, two);
    }

    /**
     * Clicks only the first item with this title, and does nothing when the newest menu has none.
     */
    private static void tap(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
    }

    @Test
    public void aFileChosenInTheCloudDiskIsSentInTheChat() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-2").putExtra("showUsername", "Wang Fang");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // The attachment item opens the disk in choose mode, and the disk is built from the intent
        // the chat started.
        chat.onAttachmentItemClick(R.string.attach_yun_pan);

        CloudFileListActivity disk = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // Row 1 is Report.pdf; ticking its selector makes the right action count one chosen file.
        awaitRows(disk).getChildAt(1).findViewById(R.id.cb_selector).performClick();
        CToolbar toolbar = disk.findViewById(R.id.title_bar);
        assertEquals("OK(1)", toolbar.getRightAction2().getText().toString());
        toolbar.getRightAction2().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming closes the disk and hands the choice back to the chat.
        assertTrue(disk.isFinishing());
        ListView messages = chat.findViewById(R.id.lv_chat_his);
        int sent = 0;
        for (int i = 0; i < 100 && sent == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Header and footer views are left out, so only message rows are counted.
            sent = messages.getAdapter().getCount() - messages.getFooterViewsCount() - messages.getHeaderViewsCount();
        }
        assertEquals(1, sent);
    }

    @Test
    public void aResourcePickedFromTheDisksSubscriptionsIsSentInTheChat() throws Exception {
        // The subscription search is answered from another host with one resource titled Optics.
        server.put("mooc1-api.example/resource/search", "{\"data\":["
                + "{\"cataid\":\"100000015\",\"key\":\"r7\",\"content\":{\"title\":\"Optics\"}}]}");
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-5").putExtra("showUsername", "Li Lei");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        chat.onAttachmentItemClick(R.string.attach_yun_pan);
        CloudFileListActivity disk = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        awaitRows(disk);
        // The disk's only fragment is the file list that shows the subscription label.
        CloudFragment files = (CloudFragment) disk.getSupportFragmentManager().getFragments().get(0);

        files.subscribeLabel.performClick();
        // The label starts the resource screen for a result.
        Intent request = shadowOf(disk).getNextStartedActivityForResult().intent;
        ResourceActivity mine = Robolectric.buildActivity(ResourceActivity.class, request).setup().get();
        // Setting the calling activity lets the resource screen see that the disk started it.
        shadowOf(mine).setCallingActivity(disk.getComponentName());
        ListView list = (ListView) ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the adapter exists and holds at least two entries, so position 1 can be
        // picked.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.performItemClick(null, 1, 1);
        ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(disk.isFinishing());
        EMMessage sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The last message of the conversation with u-5 is read once the pick has passed from
            // the disk back to the chat.
            sent = EMClient.getInstance().chatManager().getConversation("u-5").getLastMessage();
        }
        // Shows the attachment text on failure, and passes when it mentions the resource title.
        assertTrue(sent.getStringAttribute("attachment", ""), sent.getStringAttribute("attachment", "").contains("Optics"));
    }

    @Test
    public void aPageSavesItsCloudFileIntoTheFolderChosen() throws Exception {
        AccountManager.getInstance().openLoginUrl(null);
        WebViewerParams params = new WebViewerParams();
        params.html = "<html><body>page</body></html>";
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        // The page asks to save a cloud file, given by name, objectId and path, and a folder
        // chooser is started from the page.
        new SaveCloudHandler(page, page.fragment.getWebClient())
                .handle("{\"name\":\"Notes.pdf\",\"objectId\":\"o9\",\"filepath\":\"/share/Notes.pdf\"}");

        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView folders = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 100 && folders.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 1 must be Photos, whose resid f1 is the expected fldid.
        assertEquals("Photos", folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        StandInServer.Recorded saved = null;
        // This poll only sleeps, without idling the main looper, and matches the path by suffix.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            for (StandInServer.Recorded request : server.requests()) {
                if (request.path.endsWith("pan/saveFile")) {
                    saved = request;
                }
            }
        }
        assertEquals("f1", saved.fields.get("fldid"));
        // The path sent is the filepath the page passed.
        assertEquals("/share/Notes.pdf", saved.fields.get("path"));
    }

    @Test
    public void aPdfAndATextFileOpenFromTheirDetails() throws Exception {
        // Both files carry an objectId and a size, which the details screen shows with the name.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"objectId\":\"o1\",\"size\":\"9\",\"isfile\":true,\"puid\":\"10001\"},"
                + "{\"resid\":\"r2\",\"name\":\"Notes.txt\",\"objectId\":\"o2\",\"size\":\"5\",\"isfile\":true,\"puid\":\"10001\"}]}");
        server.put("disk.example/files/report", "%PDF-1.4");
        server.put("disk.example/files/notes", "hello");
        // Registering the extensions gives the view intents their MIME types.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        CloudFileListActivity disk = openDisk();
        RecyclerView list = awaitRows(disk);

        List<String> opened = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            // Re-registered for each row, so the address request points at the report body for row
            // 0 and the notes body for row 1.
            server.put("disk.example/pan/object", "{\"http\":\"https://disk.example/files/" + (row == 0 ? "report" : "notes") + "\"}");
            list.getChildAt(row).performClick();
            CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class,
                    shadowOf(disk).getNextStartedActivity()).setup().get();
            // In the details layout, child 0 is the name and size text and child 1 starts the
            // download.
            ViewGroup shown = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
            shown.getChildAt(1).performClick();
            Intent view = null;
            // Polls for the view intent, which is started once the download has finished.
            for (int i = 0; i < 100 && view == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                view = shadowOf(details).getNextStartedActivity();
            }
            // The downloaded copy lives under AppPaths.rootPath in "download", named after the
            // last path segment of the view intent's data.
            File local = new File(AppPaths.rootPath + "download", view.getData().getLastPathSegment());
            // Newlines become spaces, so the name and size read as "Report.pdf 9".
            opened.add(((TextView) shown.getChildAt(0)).getText().toString().replace('\n', ' ') + ": " + view.getType() + " "
                    + new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        }
        assertEquals("[Report.pdf 9: application/pdf %PDF-1.4, Notes.txt 5: text/plain hello]", opened.toString());
        // request here returns the last match, so this is the second row's address request.
        assertEquals("resid=r2&objectId=o2", request("pan/object").query);
    }

    @Test
    public void aFileWhoseAddressIsRefusedSaysItCouldNotBeLoaded() throws Exception {
        // No pan/object reply is registered in this test, so the address request gets no file
        // address back.
        server.put("disk.example/pan/personal/list", "{\"result\":true,\"curDir\":\"0\",\"data\":["
                + "{\"resid\":\"r1\",\"name\":\"Report.pdf\",\"objectId\":\"o1\",\"isfile\":true,\"puid\":\"10001\"},"
                + "{\"resid\":\"r2\",\"name\":\"Notes.txt\",\"objectId\":\"o2\",\"isfile\":true,\"puid\":\"10001\"}]}");
        CloudFileListActivity disk = openDisk();
        awaitRows(disk).getChildAt(0).performClick();
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Polls up to about 5 s for any toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast());
        // Without an address no view intent is started.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /**
     * Returns the last recorded request with this path, or null when there is none.
     */
    private StandInServer.Recorded request(String path) {
        StandInServer.Recorded found = null;
        for (StandInServer.Recorded each : server.requests()) {
            if (each.path.equals(path)) {
                found = each;
            }
        }
        return found;
    }

    /** The disk's list once the server's two entries show in it. */
    private RecyclerView awaitRows(CloudFileListActivity disk) throws InterruptedException {
        RecyclerView list = disk.findViewById(R.id.recycler_view);
        // Waits until at least two rows show, then returns the list whether or not they arrived.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }
}
