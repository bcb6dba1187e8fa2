package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;

import app.notice.db.NoticeDao;

/**
 * Reads the received notice whose id the intent carries under "noticeId": its title and content.
 */
public class NoticeBodyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_body);
        NoticeInfo notice = NoticeDao.getInstance(this).getById(String.valueOf(getIntent().getIntExtra("noticeId", 0)));
        if (notice != null) {
            ((TextView) findViewById(R.id.tv_notice_title)).setText(notice.getTitle());
            ((TextView) findViewById(R.id.tv_notice_content)).setText(notice.getContent());
        }
    }
}
