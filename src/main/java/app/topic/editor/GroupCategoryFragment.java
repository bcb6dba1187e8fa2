/*
 * Builds a plain TextView in code, with no layout, and fills it with the category name; missing
 * arguments or a missing "cate" leave it blank.
 */
package app.topic.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.group.GroupCate;

/**
 * The page of one group category, handed in the arguments under "cate": shows its name.
 */
public class GroupCategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // A value under "cate" that is not a GroupCate throws a ClassCastException here.
        GroupCate cate = getArguments() == null ? null : (GroupCate) getArguments().getSerializable("cate");
        if (cate != null) {
            view.setText(cate.getCateName());
        }
        return view;
    }
}
