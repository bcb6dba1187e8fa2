/*
 * Runs the album uploader against a local test server on the Robolectric main looper. One test
 * captures a frame in the video note screen and checks three things: the checksum request is made,
 * one file is uploaded, and the editor's last script carries the uploaded picture's URL. The other
 * queues two single-picture batches back to back and checks that each callback hears only its own
 * item. Both tests set canned answers with server.put before acting. They then poll, sleeping 50
 * ms and idling the main looper up to 100 times, because results are posted back to the main
 * thread.
 */
package app.album.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.ApiUrls;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import app.note.detail.VideoNoteFragment;
import server.StandInServer;

/**
 * A frame captured from the video of a video note goes into the note and up to the cloud disk
 * (after the checksum check finds it new); the note's picture then points at the uploaded one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploaderTest {

    /**
     * Used both as the note's video URL and as the key the shadow retriever stores the frame
     * under, so the two must match for a frame to be found.
     */
    private static final String VIDEO = "https://cloud.example/video/lecture.mp4";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        // Cleared again in stopServer, so one test's server address does not carry into the next.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aCapturedFrameIsUploadedAndTheNotePointsAtIt() throws Exception {
        // An answer of exist false is the checksum step's "not yet on the disk" case, which the
        // test needs so the upload request follows.
        server.put("disk.example/upload/crc", "{\"result\":true,\"exist\":false}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"frame-1\"}}");
        // The frame at time 0 is 64 by 48, which is where the expected rw=64&rh=48 in the picture
        // URL comes from.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(VIDEO), 0,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        AttVideo file = new AttVideo();
        file.setUrl(VIDEO);
        Attachment video = new Attachment();
        video.setAttachmentType(29);
        video.setAtt_video(file);
        CreateVideoNoteActivity activity = Robolectric.buildActivity(CreateVideoNoteActivity.class,
                new Intent().putExtra("videoAttachment", video)).setup().get();
        VideoNoteFragment fragment = (VideoNoteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Runs the work the screen posted during setup, so the capture button is ready before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.tv_capture).performClick();

        // Starts as an empty string so the loop test works before the first read; String.valueOf
        // turns a missing script into "null", so contains never throws.
        String script = "";
        for (int i = 0; i < 100 && !script.contains("updateImageUrl"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            script = String.valueOf(shadowOf(fragment.editorFragment.editorBridge.webView).getLastEvaluatedJavascript());
        }
        assertTrue(script, script.contains("http://img.example/star3/origin/frame-1.jpg?rw=64&rh=48"));
        List<String> paths = new ArrayList<>();
        for (StandInServer.Recorded request : server.requests()) {
            paths.add(request.path);
        }
        // Recorded paths lack the leading host segment of the put keys, so the checksum call shows
        // up as upload/crc.
        assertTrue(paths.toString(), paths.contains("upload/crc"));
        StandInServer.Recorded upload = server.request("disk.example/upload");
        assertEquals(1, upload.files.size());
    }

    @Test
    public void aBatchAddedWhileAnotherUploadsIsReportedToItsOwnCallback() throws Exception {
        server.put("disk.example/upload/crc", "{\"result\":true,\"exist\":false}");
        server.put("disk.example/upload", "{\"result\":true,\"data\":{\"objectId\":\"photo-1\"}}");
        AlbumUploader uploader = new AlbumUploader();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();

        // The second batch is added right after the first, while the first may still be uploading.
        uploader.addItems(picture("first.png"), recorder(first));
        uploader.addItems(picture("second.png"), recorder(second));

        // Stops once two outcomes in total have arrived. The exact one-element lists checked below
        // then show that neither callback got the other's item or a second event.
        for (int i = 0; i < 100 && first.size() + second.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("success first.png"), first);
        assertEquals(Arrays.asList("success second.png"), second);
    }

    /**
     * Writes a real 8 by 6 PNG into the cache folder, so the uploader has actual file bytes to
     * read.
     */
    private List<AlbumItem> picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumItem item = new AlbumItem();
        item.setMediaPath(file.getPath());
        item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
        // Wrapped in an ArrayList, so the list can be changed, unlike the fixed-size list from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(item));
    }

    /**
     * Records only outcomes, as "success", "invalid" or "error" plus the file name; start and
     * progress are ignored, so the assertions compare final results alone.
     */
    private AlbumUploader.UploadCallback recorder(final List<String> events) {
        return new AlbumUploader.UploadCallback() {
            @Override
            public void onStart(AlbumItem item) {
            }

            @Override
            public void onProgress(AlbumItem item, long current, long total) {
            }

            @Override
            public void onSuccess(AlbumItem item, String url) {
                events.add("success " + new File(item.getMediaPath()).getName());
            }

            @Override
            public void onInvalid(AlbumItem item) {
                events.add("invalid " + new File(item.getMediaPath()).getName());
            }

            @Override
            public void onError(AlbumItem item) {
                events.add("error " + new File(item.getMediaPath()).getName());
            }
        };
    }
}
