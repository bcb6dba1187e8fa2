/*
 * Supplies a blank fragment whose view is an empty FrameLayout, for use wherever a pager needs a
 * fragment but has nothing to show.
 */
package app.core.module.page.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An empty page, for pager positions that have no page of their own.
 */
public class PlaceholderFragment extends Fragment {

    public static PlaceholderFragment newInstance() {
        return new PlaceholderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager adds the returned view
        // itself.
        return new FrameLayout(inflater.getContext());
    }
}
