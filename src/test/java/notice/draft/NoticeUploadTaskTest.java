package notice.draft;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.notify.NoticeUploadParam;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.common.task.TaskCallback;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A notice written and published reaches the server as a multipart form with its recipients,
 * title and content, and the server's answer comes back to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeUploadTaskTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void publishedNoticeReachesTheServer() throws Exception {
        server.put("notice.app.example/notice/publish", "{\"result\":true}");
        NoticeUploadParam param = new NoticeUploadParam();
        param.setPuid("10001");
        param.setTouids("20002,20003");
        param.setTitle("Field trip");
        param.setContent("Bus leaves at 8");
        final Object[] answer = new Object[1];
        NoticeUploadTask task = new NoticeUploadTask();
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object result) {
                answer[0] = result;
            }
        });
        task.execute(param).get();
        ShadowLooper.idleMainLooper();

        assertEquals("{\"result\":true}", answer[0]);
        List<StandInServer.Recorded> requests = server.requests();
        assertEquals(1, requests.size());
        StandInServer.Recorded request = requests.get(0);
        assertEquals("notice/publish puid=10001", request.path + " " + request.query);
        assertEquals("Field trip|Bus leaves at 8|20002,20003", request.fields.get("title") + "|"
                + request.fields.get("content") + "|" + request.fields.get("touids"));
    }
}
