/*
 * Saves 25 notices into a fresh store and checks paging, pinning, folder listing and the unread
 * count in one pass. The static instance is reset before the test, so the store is built after
 * sign-in rather than reused.
 */
package app.notice.db;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice store pages by 20 with the pinned notices first on page one, lists a folder on its
 * own and counts the unread notices.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {

    @Before
    public void signIn() {
        AccountManager.getInstance().openLoginUrl(null);
        // Without this reset, getInstance would return a store left over from an earlier test.
        NoticeDao.instance = null;
    }

    @Test
    public void pagesPinnedFirstListsAFolderAndCountsUnread() {
        NoticeDao dao = NoticeDao.getInstance(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 22; id++) {
            // Ids 1 to 22 are unpinned in folder 0. Only 20, 21 and 22 are unread (isread 0), and
            // every later notice is read, so the unread count is 3.
            dao.save(notice(id, 0, 0, 0, id > 19 ? 0 : 1));
        }
        // Two pinned notices: 31 has the later topTime, 9, so it comes before 30.
        dao.save(notice(30, 0, 1, 5, 1));
        dao.save(notice(31, 0, 1, 9, 1));
        // Notice 40 sits in folder 4, yet still shows in the main listing.
        dao.save(notice(40, 4, 0, 0, 1));

        List<NoticeInfo> first = dao.listPageMain("");
        // The two pinned notices sit on top of a page of 20. That page is 40, then 22 down to 4,
        // the highest id first, for 22 rows in all.
        assertEquals(22, first.size());
        assertEquals("[31, 30, 40, 22]", ids(first.subList(0, 4)));
        // The next page is asked for by the last id seen, "4". It holds what is left, 3, 2 and 1,
        // and repeats no pinned notice.
        assertEquals("[3, 2, 1]", ids(dao.listPageMain("4")));
        // Listed alone, folder 4 holds only notice 40.
        assertEquals("[40]", ids(dao.listPageByFolder("", 4)));
        assertEquals(3, dao.countUnreadAll());
    }

    private static NoticeInfo notice(int id, int folderId, int top, long topTime, int isread) {
        NoticeInfo notice = new NoticeInfo();
        notice.setId(id);
        notice.setTitle("Notice " + id);
        notice.setFolderId(folderId);
        notice.setTop(top);
        notice.setTopTime(topTime);
        notice.setIsread(isread);
        return notice;
    }

    private static String ids(List<NoticeInfo> notices) {
        List<Integer> ids = new ArrayList<>();
        for (NoticeInfo notice : notices) {
            ids.add(notice.getId());
        }
        return ids.toString();
    }
}
