package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.briralin.ui.BriraLinRankingFragment;
import app.briralin.ui.LibsPublishFragment;
import app.core.storage.StoragePaths;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The signed-in user's pages of the contest: publishing a gallery photo with the form sends it to
 * the server after the upload check and shows the entry number, and a camera shot is previewed; the
 * mine tab lists the user's photos and deletes one after the confirm dialog; the ranking tab pages
 * through the best photos with its arrows.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeatifulLibPagesTest {

    /**
     * One photo page shared by the newest and mine lists. Deleting p1 from mine leaves that list
     * empty.
     */
    private static final String PHOTOS = "{\"result\":1,\"page\":1,\"pageCount\":1,\"total\":1,\"data\":["
            + "{\"id\":\"p1\",\"content\":\"Reading room\",\"schoolName\":\"North University\",\"goodSize\":3,\"orders\":\"20\"}]}";

    private StandInServer server;
    private BestBeatifulLibActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        server.put("search.example/posters/new", PHOTOS);
        // The ranking page is built beside the first one, so its answer is there from the start.
        server.put("search.example/posters/super", "{\"result\":1,\"page\":1,\"pageCount\":1,\"total\":2,\"data\":["
                + "{\"id\":\"p1\",\"content\":\"Reading room\",\"schoolName\":\"North University\",\"goodSize\":9},"
                + "{\"id\":\"p2\",\"content\":\"Stacks\",\"schoolName\":\"South College\",\"goodSize\":4}]}");
        server.put("search.example/posters/my", PHOTOS);
        // Signing in happens before the activity is created, so the pages that need an account
        // open as signed in.
        AccountManager.getInstance().toLogin();
        BestBeautifulLibImageService service = Robolectric.setupService(BestBeautifulLibImageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BestBeautifulLibImageService.class), service.onBind(null));
        // The activity starts last, once every list answer and the service binding are in place.
        activity = Robolectric.setupActivity(BestBeatifulLibActivity.class);
    }

    @After
    public void stopServer() {
        // Signing out in teardown keeps the account state from leaking into the next test.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void publishedPhotoIsUploadedWithTheForm() throws Exception {
        // The upload check allows the upload, and the upload answer returns entry number A17.
        server.put("search.example/posters/canUpload", "{\"result\":1,\"msg\":{\"can\":1,\"info\":\"ok\"}}");
        server.put("search.example/posters/upload", "{\"result\":1,\"msg\":{\"number\":\"A17\",\"image\":\"http://files.example/big/a17.jpg\"}}");
        ((RadioButton) activity.findViewById(R.id.rbtnPublish)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The publish tab is page index 2.
        assertEquals(2, activity.currentPage);
        // The publish fragment is reached through the field named pager.
        final LibsPublishFragment publish = activity.contentFragment.pager;

        publish.uploadImage.performClick();
        // Opens the photo source choice, then the gallery option, which starts a GET_CONTENT
        // activity for result.
        publish.albumView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelves.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns an 8×8 JPEG as a file Uri, and the fragment keeps its plain file path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), publish.picturePath);

        publish.talkInput.setText("Our reading room at dawn");
        publish.schoolInput.setText("North University");
        publish.nameInput.setText("Lin");
        publish.phoneInput.setText("13800000000");
        activity.findViewById(R.id.btnSubmit).performClick();
        // Waits for the background upload to finish before reading the result text.
        await(() -> publish.uploadSucceeded);

        assertEquals(activity.getString(R.string.msg_success, "A17"), publish.resultText.getText().toString());
        StandInServer.Recorded upload = null;
        boolean checked = false;
        for (StandInServer.Recorded request : server.requests()) {
            // The upload check must carry length equal to the photo's size in bytes. If several
            // uploads are recorded, the last one is kept for the field checks.
            checked |= request.path.endsWith("posters/canUpload") && request.query.contains("length=" + photo.length());
            if (request.path.endsWith("posters/upload")) {
                upload = request;
            }
        }
        assertTrue(checked);
        assertNotNull(upload);
        assertEquals("Our reading room at dawn", upload.fields.get("content"));
        assertEquals("13800000000", upload.fields.get("phone"));
        // The form fields and the photo arrive as multipart parts, with the photo under the name
        // file.
        assertTrue(upload.files.containsKey("file"));
    }

    @Test
    public void cameraPhotoIsPreviewedForPublishing() throws Exception {
        // The camera path is only tried with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folder is there from earlier use; the photo folder inside it is made here.
        new File(StoragePaths.BASE_DIR).mkdirs();
        ((RadioButton) activity.findViewById(R.id.rbtnPublish)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        LibsPublishFragment publish = activity.contentFragment.pager;

        publish.uploadImage.performClick();
        publish.cameraView.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The shot is written to the path the capture intent asked for, as a camera would do.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the fragment has to rely on the output path it
        // chose itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(shot.getPath(), publish.picturePath);
        // The preview frame becomes visible once a photo is set.
        assertEquals(View.VISIBLE, publish.stroke.getVisibility());
    }

    @Test
    public void minePhotoIsDeletedAfterConfirming() throws Exception {
        server.put("search.example/posters/my/delete", "{\"result\":1,\"msg\":\"Deleted\"}");
        ((RadioButton) activity.findViewById(R.id.rbtnMine)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The mine tab is page index 3.
        assertEquals(3, activity.currentPage);
        final ListView list = activity.contentFragment.mineFragment.getView().findViewById(R.id.lvContent);
        // Waits until the list has no footer views left before building row 0 from the adapter.
        await(() -> list.getFooterViewsCount() == 0);
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the latest dialog confirms the delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View empty = activity.contentFragment.mineFragment.getView().findViewById(R.id.llNoInfo);
        // With the only photo gone, the empty-state view shows.
        await(() -> empty.getVisibility() == View.VISIBLE);

        // The toast repeats the msg from the delete answer.
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        boolean deleted = false;
        for (StandInServer.Recorded request : server.requests()) {
            deleted |= request.path.endsWith("posters/my/delete") && request.query.contains("id=p1");
        }
        assertTrue(deleted);
    }

    @Test
    public void rankingPagesThroughTheBestPhotos() throws Exception {
        ((RadioButton) activity.findViewById(R.id.rbtnRanking)).setChecked(true);
        // The ranking fragment is reached through the field named publishFragment.
        final BriraLinRankingFragment ranking = activity.contentFragment.publishFragment;
        // The two photos in the ranking answer give the progress text 1/2.
        await(() -> "1/2".equals(ranking.progressText.getText().toString()));

        ranking.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ranking.progressText.getText().toString());
        // On the last photo the next arrow turns INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ranking.nextButton.getVisibility());
        ranking.previousButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // currentPosition is zero-based, so stepping back from 2/2 gives 0.
        assertEquals(0, ranking.currentPosition);
    }

    /**
     * Polls done for up to 100 × 50 ms, about 5 s, idling the main looper between polls. It does
     * not fail on timeout, so the caller's asserts report it. The final idle also runs work posted
     * by the last change when done was true at once.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
