/*
 * Builds a one-to-one chat's settings screen in code: a horizontal row with the person's picture
 * and shown name, both taken from the ContactPersonInfo in the "personInfo" extra. A tap on the
 * row opens LoginInfoActivity with the person's uid.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.common.util.ImageLoader2;
import app.core.ui.base.BaseActivity;

/**
 * The settings of a one-to-one chat, for the person of the "personInfo" extra: the person's picture and name; a tap
 * opens the person's page.
 */
public class ConversationPersonDetailActivity extends BaseActivity {
    public ImageView picView;
    public TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because its getters are called below without a null check.
        final ContactPersonInfo person = getIntent().getParcelableExtra("personInfo");
        LinearLayout root = new LinearLayout(this);
        picView = new ImageView(this);
        ImageLoader2.load(this, person.getPic(), picView, R.drawable.icon_user_head_portrait);
        root.addView(picView);
        nameView = new TextView(this);
        nameView.setText(person.getShowName());
        root.addView(nameView);
        // The listener is on the whole row, so a tap on either the picture or the name opens the
        // person's page.
        root.setOnClickListener(v -> startActivity(new Intent(this, LoginInfoActivity.class).putExtra("uid", person.getUid())));
        setContentView(root);
    }
}
