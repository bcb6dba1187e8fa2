package app.note.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.dao.NoteImageDao;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A note image whose checksum the cloud disk already knows is not sent again: it gets the stored
 * object's address, which is kept for its local file.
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
    public void anImageTheDiskKnowsIsNotUploadedAgain() throws Exception {
        server.put("disk.example/upload/token", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("disk.example/upload/crc", "{\"exist\":true,\"result\":true,\"data\":{\"objectId\":\"obj-7\"}}");
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "board.jpg");
        Files.write(photo.toPath(), "a photo of the board".getBytes("UTF-8"));
        NoteImage image = new NoteImage();
        image.setCode("img-1");
        image.setLocalPath(photo.getPath());
        image.setWidth(640);
        image.setHeight(480);

        String url = ImageUploadUtil.uploadNoteImage(context, image);

        assertTrue(url, url.startsWith("http://images.example/star3/origin/obj-7.jpg?rw=640&rh=480"));
        StandInServer.Recorded check = server.requests().get(server.requests().size() - 1);
        assertEquals("upload/crc", check.path);
        assertTrue(check.query.contains("crc=" + ImageUploadUtil.fileMd5(photo)));
        for (StandInServer.Recorded request : server.requests()) {
            assertFalse(request.path.equals("upload"));
        }
        assertEquals(url, NoteImageDao.getInstance(context).findByLocalPath(photo.getPath()).getImgUrl());
    }
}
