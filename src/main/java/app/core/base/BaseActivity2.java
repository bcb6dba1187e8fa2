/*
 * Adds to BaseActivity a way to open the target of an intent through FragmentLauncher, with this
 * activity as host.
 */
package app.core.base;

import android.content.Intent;

import app.core.ui.base.BaseActivity;
import core.app.main.fragment.FragmentLauncher;

/**
 * The base of screens that host fragments; as {@link BaseActivity}.
 */
public class BaseActivity2 extends BaseActivity {

    /** Opens the fragment or activity that the intent names. */
    public void startFragment(Intent intent) {
        FragmentLauncher.start(this, intent);
    }
}
