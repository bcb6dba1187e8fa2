package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.group.UserProfile;

/**
 * The user's own profile, handed over as "qrcodeinfo" (may be null until it has loaded).
 */
public class PersonProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfile profile = (UserProfile) getIntent().getSerializableExtra("qrcodeinfo");
        TextView name = new TextView(this);
        if (profile != null) {
            name.setText(profile.getName());
        }
        setContentView(name);
    }
}
