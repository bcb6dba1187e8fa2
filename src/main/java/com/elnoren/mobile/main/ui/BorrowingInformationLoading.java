/*
 * Shows a screen whose whole content is one TextView holding the borrowing title string; it loads
 * nothing and keeps no state.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The user's library borrowing information.
 */
public class BorrowingInformationLoading extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.mine_borrow);
        setContentView(title);
    }
}
