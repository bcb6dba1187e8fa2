/*
 * Shows ResourceSelectorFragment full-screen without a search bar, built from the "args" bundle
 * extra rather than from all extras. The fragment is added to the common container and asked for a
 * blank search at once. A plain done button submits with RESULT_OK, and back is routed to the
 * fragment's exit.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import core.app.library.base.statusbar.StatusBarHelper;

public class ResourceSelectorActivity extends BaseActivity {
    private ResourceSelectorFragment selectorFragment;

    @Override
    public void onBackPressed() {
        // Also checks isAdded, so back falls through to the default handling if the fragment is
        // not attached.
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        StatusBarHelper statusBarHelper = StatusBarHelper.getStatusBar(this);
        statusBarHelper.setLightStatusBar(false);
        selectorFragment = ResourceSelectorFragment.newInstance(getIntent().getBundleExtra("args"));
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, selectorFragment).commit();
        // The user's resources are listed at once, and the done button goes over the list.
        selectorFragment.search("");
        Button doneButton = new Button(this);
        doneButton.setText(R.string.comment_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorFragment.submit(RESULT_OK);
            }
        });
        // addContentView layers the button over the existing layout instead of replacing it; the
        // gravity pins it to the top end corner.
        addContentView(doneButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
