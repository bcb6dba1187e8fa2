/*
 * createContentFragment keeps the fragment the subclass makes and hands it the intent extras,
 * which may be null. Every later change of the search text is sent to that fragment.
 */
package app.main.mobile.base;

import android.support.v4.app.Fragment;

import app.common.search.base.BaseSearchActivity;
import app.main.mobile.search.SearchResultFragment;

/**
 * A search screen whose results fragment takes the screen's extras as arguments and is told each
 * change of the search text.
 */
public abstract class SearchHostActivity extends BaseSearchActivity {
    private SearchResultFragment resultFragment;

    public abstract SearchResultFragment createResultFragment();

    @Override
    public Fragment createContentFragment() {
        resultFragment = createResultFragment();
        resultFragment.setArguments(getIntent().getExtras());
        return resultFragment;
    }

    @Override
    public void onSearchTextChanged(String key) {
        // Text changes that come before the fragment exists or before it is attached are dropped,
        // not queued.
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.search(key);
        }
    }
}
