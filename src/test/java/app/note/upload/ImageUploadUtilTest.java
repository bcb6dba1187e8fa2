package app.note.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.jsbridge.handler.OpenCreateTopicExecutor;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A picture put into a new topic is checked against the cloud disk by its checksum before the
 * topic is posted: one the disk already holds is not sent again, and the topic carries its address.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadUtilTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aPictureTheDiskKnowsIsNotUploadedAgain() throws Exception {
        // Replies for the whole chain are registered before anything starts: upload token,
        // checksum lookup, topic post and group info.
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/crc", "{\"exist\":true,\"result\":true,\"data\":{\"objectId\":\"obj-7\"}}");
        server.put("learn.example/topic/add", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"topicId\":42}}");
        server.put("learn.example/group/info", "{\"result\":1,\"data\":{\"id\":\"g1\",\"bbsid\":\"b1\",\"groupAuth\":{}}}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The executor takes the page's JSON with the group and board ids. The editor's intent
        // arrives asynchronously, so the loop below waits for it.
        new OpenCreateTopicExecutor(page, null).handle("{\"groupId\":\"g1\",\"groupBBSId\":\"b1\"}");
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(page).getNextStartedActivity();
        }
        ActivityController<CreateTopicActivity> screen = Robolectric.buildActivity(CreateTopicActivity.class, started).setup();
        CreateTopicActivity editor = screen.get();
        // The picture is a small file in the cache directory; its bytes matter only through their
        // checksum.
        File photo = new File(editor.getCacheDir(), "board.jpg");
        Files.write(photo.toPath(), "a photo of the board".getBytes("UTF-8"));
        AlbumItem picture = new AlbumItem();
        picture.setMediaPath(photo.getPath());
        // The item keeps its media type as an int, hence the ordinal.
        picture.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
        // The album hands back the picture chosen.
        editor.onActivityResult(CreateTopicActivity.REQUEST_ALBUM, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(picture))));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("The board");
        EditText content = editor.findViewById(R.id.etContent);
        content.setText("From today's lecture");
        // The content field holds focus when send is pressed, as it would after typing.
        shadowOf(editor).setCurrentFocus(content);
        editor.findViewById(R.id.tvSend).performClick();
        // The editor finishing marks the end of the send. The loop waits up to 100 rounds of 50 ms
        // for it.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(editor.isFinishing());
        screen.pause().stop().destroy();
        StandInServer.Recorded post = null;
        for (StandInServer.Recorded request : server.requests()) {
            // No request to the plain upload path may carry a file whose name ends in -board.jpg;
            // the known picture must never be sent.
            assertFalse(request.path.equals("upload") && request.files.values().stream().anyMatch(f -> f.endsWith("-board.jpg")));
            if (request.path.equals("upload/crc")) {
                // The checksum in the query must equal ImageUploadUtil.fileMd5 of the same file,
                // so the expected value is computed rather than written out.
                assertTrue(request.query.contains("crc=" + ImageUploadUtil.fileMd5(photo)));
            }
            if (request.path.endsWith("topic/add")) {
                post = request;
            }
        }
        // files_url must start with the address made from obj-7; the actual value is the failure
        // message.
        assertTrue(post.fields.get("files_url"), post.fields.get("files_url").startsWith("http://images.example/star3/origin/obj-7.jpg"));
        assertEquals("The board", post.fields.get("title"));
    }
}
