/*
 * Hosts a resource picker inside a search screen and keeps the right-hand title button in step
 * with how many items are chosen. getContentFragment lazily builds one ResourceSelectorFragment
 * from the launch extras and listens for its selection changes. onCreate reads the extras into
 * openMode, selectorId and a DataSelector. The button count adds what that selector already holds
 * to what the fragment reports. Typed searches, the back key and the button are forwarded to the
 * fragment once it exists.
 */
package com.elnoren.mobile.resource.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import core.app.library.base.statusbar.StatusBarHelper;
import core.app.main.fragment.BaseSearchFragmentActivity;

import java.util.List;

public class ResourceSelectSearcherActivity extends BaseSearchFragmentActivity {

    private ResourceSelectorFragment selectorFragment;
    /**
     * Looked up in onCreate by the "selector_id" extra; stays null when the launch has no extras,
     * and the count then uses only the fragment's list.
     */
    private DataSelector<Object> dataSelector;
    int openMode;
    String selectorId;

    @Override
    public Fragment getContentFragment() {
        if (selectorFragment == null) {
            selectorFragment = ResourceSelectorFragment.newInstance(getIntent().getExtras());
            selectorFragment.setOnSelectChangeListener(new ResourceSelectorFragment.OnSelectChangeListener() {


                @Override
                public void onSelectChanged(List<Resource> selectedList) {
                    // Already-held items plus newly picked ones, e.g. 2 held and 1 picked shows
                    // "(3)"; a total of 0 greys out and disables the button.
                    int count = dataSelector == null ? 0 + selectedList.size()
                            : dataSelector.getSelected().size() + selectedList.size();
                    if (count < 1) {
                        rightTextView.setEnabled(false);
                        rightTextView.setText(getString(R.string.comment_done));
                        rightTextView.setTextColor(Color.parseColor("#999999"));

                    } else {
                        rightTextView.setEnabled(true);
                        rightTextView.setText(getString(R.string.comment_done) + "(" + count + ")");
                        rightTextView.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });

        }
        return selectorFragment;
    }

    @Override
    public void onBackPressed() {
        if (selectorFragment != null) {
            // The fragment decides how to leave, so the default back handling runs only before the
            // fragment has been created.
            selectorFragment.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 14;
        super.onCreate(savedInstanceState);
        StatusBarHelper statusBarHelper = StatusBarHelper.getStatusBar(this);
        statusBarHelper.setLightStatusBar(false);
        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                openMode = args.getInt("openMode");
                selectorId = args.getString("selector_id");
                dataSelector = DataSelector.obtain(selectorId, Object.class);
            }
        }
        rightTextView.setText(getString(R.string.sure));
        rightTextView.setTextColor(Color.parseColor("#0099FF"));
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectorFragment != null) {
                    // -1 is the value of RESULT_OK, the same code ResourceSelectorActivity passes
                    // to submit.
                    selectorFragment.submit(-1);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearch(String s) {
        // Searches typed before getContentFragment has built the fragment, or while it is
        // finishing, are dropped.
        if (selectorFragment != null && !selectorFragment.isFinishing()) {
            selectorFragment.search(s);
        }
    }
}
