/*
 * Builds its screen in code as a vertical stack: a title bar, the content field, an attachment
 * area, a hidden progress bar and the bottom bar. Both send buttons read the content when tapped
 * and hand it to publish with start 0. Because publish does nothing here, the screens built on
 * this one decide how to send. createUploadParam gives them the base request, built from the
 * signed-in account and the current text.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.UUID;

import app.core.ui.base.BaseActivity;

/**
 * The screen that writes a notice: a title bar with its publish button, the content, its attachments
 * and a bottom bar with the send button; both publish the content. The "mode" extra tells a plain
 * text edit.
 */
public class CreateNoticeActivity2 extends BaseActivity {
    public View loadingView;
    public TextView titleView;
    public Button titleSendView;
    public View moreView;
    public int mode;
    public BottomBar bottomBar;
    public View attachLayout;
    public EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the mode is 0.
        mode = getIntent().getIntExtra("mode", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        moreView = new TextView(this);
        contentEdit = new EditText(this);
        attachLayout = new LinearLayout(this);
        // Starts hidden and is shown only by code outside this method.
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        bottomBar = new BottomBar(this);
        // The text is read at tap time, not here, so the button sends whatever the field holds at
        // that moment.
        bottomBar.sendView.setOnClickListener(v -> publish(0, contentEdit.getText().toString()));
        titleSendView = new Button(this);
        titleSendView.setText("发布");
        titleSendView.setOnClickListener(v -> publish(0, contentEdit.getText().toString()));
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.addView(titleView);
        titleBar.addView(moreView);
        titleBar.addView(titleSendView);
        layout.addView(titleBar);
        layout.addView(contentEdit);
        layout.addView(attachLayout);
        layout.addView(loadingView);
        layout.addView(bottomBar);
        setContentView(layout);
    }

    /** Publishes the content from the start position; the screens that write a kind of notice say how. */
    public void publish(int start, String content) {
    }

    /** What is sent for the notice: the user, a new id and the content. */
    public NoticeUploadParam createUploadParam() {
        // Needs a signed-in account, since its uid and puid are read directly.
        Account account = AccountManager.getInstance().getAccount();
        NoticeUploadParam param = new NoticeUploadParam();
        param.setUid(account.getUid());
        param.setPuid(account.getPuid());
        // Each call makes a fresh random id, so two calls give two requests with different ids.
        param.setUuid(UUID.randomUUID().toString());
        param.setContent(contentEdit.getText().toString());
        return param;
    }

    /** The bar under the notice, with its send button. */
    public static class BottomBar extends LinearLayout {
        public final Button sendView;

        public BottomBar(Context context) {
            super(context);
            sendView = new Button(context);
            sendView.setText("发送");
            addView(sendView);
        }
    }
}
