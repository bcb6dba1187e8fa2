/*
 * Hosts PersonProfileFragment in a single container, passing the launching intent's extras as its
 * arguments.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;

import app.core.base.BaseActivity2;
import app.core.mobile.person.profile.PersonProfileFragment;

public class ValidInvitationCodeActivity extends BaseActivity2 {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the activity is finished explicitly.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new PersonProfileFragment();
            fragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction()
                    .replace(R.id.container,fragment)
                    .commit();
        }
    }
}
