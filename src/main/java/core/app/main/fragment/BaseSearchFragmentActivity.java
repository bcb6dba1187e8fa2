/*
 * Subclasses supply the fragment through getContentFragment, which createContentFragment hands to
 * the base search screen.
 */
package core.app.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.common.search.base.BaseSearchActivity;

/**
 * A search screen whose content fragment the screen gives, with a text button at the right of the
 * search box (hidden until the screen shows it).
 */
public abstract class BaseSearchFragmentActivity extends BaseSearchActivity {
    public TextView rightTextView;

    /** The fragment under the search box. */
    public abstract Fragment getContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which must already have set the layout holding this
        // view; otherwise the field stays null.
        rightTextView = findViewById(R.id.tv_search_right);
    }

    @Override
    public Fragment createContentFragment() {
        return getContentFragment();
    }
}
