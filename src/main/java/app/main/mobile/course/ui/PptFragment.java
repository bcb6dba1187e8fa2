package app.main.mobile.course.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.lib.base.BaseFragment;

/**
 * The slides of the class in session, shown in the class chat to a student.
 */
public class PptFragment extends BaseFragment {

    public static PptFragment newInstance(Bundle args) {
        PptFragment fragment = new PptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("课堂 " + getArguments().getString("clazzid"));
        return view;
    }
}
