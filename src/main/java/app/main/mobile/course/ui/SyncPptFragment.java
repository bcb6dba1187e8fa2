/*
 * Shows a fixed text label in a plain TextView; nothing is loaded and no taps are handled.
 */
package app.main.mobile.course.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.lib.base.BaseFragment;

/**
 * The slides the teacher casts in sync, shown in the class chat.
 */
public class SyncPptFragment extends BaseFragment {

    /**
     * The arguments are stored so that the fragment manager can restore them when it recreates the
     * fragment.
     */
    public static SyncPptFragment newInstance(Bundle args) {
        SyncPptFragment fragment = new SyncPptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("同步课堂");
        return view;
    }
}
