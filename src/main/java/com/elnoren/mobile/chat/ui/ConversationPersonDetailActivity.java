package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.core.ui.base.BaseActivity;

/**
 * The settings of a one-to-one chat, for the person of the "personInfo" extra.
 */
public class ConversationPersonDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("聊天详情");
        setContentView(view);
    }
}
