/*
 * Saves notice 42 with a title and content into the notice store, then opens NoticeBodyActivity
 * with nothing but a noticeId extra of 42 and checks both text views. The screen must therefore
 * look the notice up by that id.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notice.db.NoticeDao;

/**
 * A stored notice opened by its id, as CLIENT_OPEN_NOTICE_BYID opens it, shows its title and content.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeBodyActivityTest {

    @Test
    public void showsTheStoredNotice() {
        AccountManager.getInstance().openLoginUrl(null);
        // Clearing the cached NoticeDao makes the getInstance call below build one on this test's
        // application, instead of reusing one left by an earlier test in the same JVM.
        NoticeDao.instance = null;
        NoticeInfo notice = new NoticeInfo();
        notice.setId(42);
        notice.setTitle("Exam moved to Friday");
        notice.setContent("Room 101 at 9");
        NoticeDao.getInstance(RuntimeEnvironment.getApplication()).save(notice);

        NoticeBodyActivity activity = Robolectric.buildActivity(NoticeBodyActivity.class,
                new Intent().putExtra("noticeId", 42)).setup().get();

        assertEquals("Exam moved to Friday", ((TextView) activity.findViewById(R.id.tv_notice_title)).getText().toString());
        assertEquals("Room 101 at 9", ((TextView) activity.findViewById(R.id.tv_notice_content)).getText().toString());
    }
}
