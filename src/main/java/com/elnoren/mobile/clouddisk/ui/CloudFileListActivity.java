/*
 * Hosts the cloud list fragments in one container and serves as their ListHost. The first fragment
 * is added as root, outside the back stack, and every later one goes on the back stack, so back
 * pops one folder at a time. Registered listeners are told of every back stack change.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.app.main.cloud.list.ListHost;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ui.base.BaseActivity;

/**
 * The cloud disk screen: a CloudFragment set up by the intent's extras (folder, editMode,
 * yunPanType ...), and the folders opened in it stacked on top; back returns to the folder
 * before.
 */
public class CloudFileListActivity extends BaseActivity implements ListHost {
    /**
     * Listeners told of back stack changes. Notifying works on a copy, so a listener can remove
     * itself without a ConcurrentModificationException.
     */
    private final List<OnStateChangedListener> listeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                for (OnStateChangedListener listener : new ArrayList<>(listeners)) {
                    listener.onStateChanged();
                }
            }
        });
        // After recreation the fragment manager restores its fragments, so the root is added only
        // on a fresh start; adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(CloudFragment.newInstance(getIntent().getExtras()), true);
        }
    }

    @Override
    public void addFragment(Fragment fragment, boolean root) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment);
        // The root stays off the back stack, so back pressed on it leaves the activity instead of
        // emptying the container.
        if (!root) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void addListener(OnStateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnStateChangedListener listener) {
        listeners.remove(listener);
    }
}
