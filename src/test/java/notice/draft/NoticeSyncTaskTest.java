package notice.draft;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.net.ApiUrls;
import app.note.upload.PrefUtils;
import app.notice.db.NoticeDao;
import server.StandInServer;

/**
 * An incremental sync drops the notices the server reports deleted, adds the new ones and moves
 * the sync cursor to the server's last value; a notice read here stays read once the server has
 * checked it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTaskTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().openLoginUrl(null);
        // Clearing the static DAO instance makes getInstance open a store for this test's
        // application.
        NoticeDao.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void deletedNoticesGoAndNewOnesCome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cursor key is NOTICE_LAST_UPDATE_KEY with "10001" appended, and the same key is read
        // back after the run.
        PrefUtils.put(context, NoticeSyncTask.NOTICE_LAST_UPDATE_KEY + "10001", 5L);
        NoticeInfo old = new NoticeInfo();
        old.setId(7);
        old.setTitle("Old");
        NoticeDao.getInstance(context).save(old);
        server.put("notice.app.example/apis/notice/pullNotices", "{\"result\":1,\"data\":{\"lastPage\":1,\"lastValue\":9,"
                + "\"list\":[{\"id\":7,\"personStatus\":-1},{\"id\":8,\"title\":\"New\"}]}}");

        // get() blocks until the task's background work returns, so the asserts below see what it
        // wrote.
        new NoticeSyncTask(context).execute("0", "1", "0").get();

        List<NoticeInfo> notices = NoticeDao.getInstance(context).listPageMain("");
        assertEquals(1, notices.size());
        assertEquals("New", notices.get(0).getTitle());
        assertEquals(9L, (long) PrefUtils.get(context, NoticeSyncTask.NOTICE_LAST_UPDATE_KEY + "10001", 0L));
        // The regex keeps only the lastTime parameter of the query; it holds the old cursor 5, so
        // the request used the stored value before the cursor moved on to 9.
        assertEquals("lastTime=5", server.requests().stream().filter(r -> r.path.endsWith("pullNotices")).findFirst().get().query.replaceAll(".*(lastTime=[^&]*).*", "$1"));
    }

    @Test
    public void aNoticeReadHereStaysReadOnceTheServerHasChecked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NoticeInfo read = new NoticeInfo();
        read.setId(7);
        read.setTitle("Read");
        read.setIdCode("c7");
        read.setIsread(1);
        // Both read markers are set on the stored notice; the run must keep isread at 1.
        read.setReadStatus(1);
        NoticeDao.getInstance(context).save(read);
        server.put("notice.app.example/apis/notice/checkNotice", "{\"result\":1}");

        new NoticeSyncTask(context).execute("0", "0", "0").get();

        assertEquals(1, NoticeDao.getInstance(context).getById("7").getIsread());
        assertEquals(0, NoticeDao.getInstance(context).countUnreadAll());
    }
}
