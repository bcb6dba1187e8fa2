package app.main.mobile.search;

import app.core.lib.base.BaseFragment;

/**
 * The results part of a search screen.
 */
public class SearchResultFragment extends BaseFragment {

    /** Shows the results for key. */
    public void search(String key) {
    }
}
