/*
 * Shows a tappable label that opens ProjectorSettingsActivity with the file path and type of the
 * screen info given in the arguments. The owner removes the fragment through closeProjector.
 */
package app.main.mobile.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseProjectorScreenInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;

import app.core.lib.base.BaseFragment;

/**
 * The teacher's projector of the class in session (the "courseProjectorSreenInfo" argument), shown in the class chat.
 * Tapping it opens the courseware cast, which sends the class's file to a PC on the LAN.
 */
public class ProjectorFragment extends BaseFragment {

    /**
     * The arguments must carry the "courseProjectorSreenInfo" parcelable, which is read only when
     * the label is tapped.
     */
    public static ProjectorFragment newInstance(Bundle args) {
        ProjectorFragment fragment = new ProjectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("投屏");
        view.setOnClickListener(v -> {
            // Read at tap time, so the arguments must still hold the info then; the file path is
            // passed under the "url" key.
            CourseProjectorScreenInfo info = getArguments().getParcelable("courseProjectorSreenInfo");
            startActivity(new Intent(getActivity(), ProjectorSettingsActivity.class)
                    .putExtra("url", info.getFilepath()).putExtra("filetype", info.getFiletype()));
        });
        return view;
    }

    /**
     * Ends the projection: the class chat removes the fragment and stops casting (and opens the slides
     * page it waits to open); elsewhere the fragment just leaves its screen.
     */
    public void closeProjector() {
        // Inside CourseChatActivity the activity does the removal; any other host gets a plain
        // fragment transaction.
        if (getActivity() instanceof CourseChatActivity) {
            ((CourseChatActivity) getActivity()).removeFragment(this);
        } else if (getFragmentManager() != null) {
            // Commits even after the host has saved its state, so the removal may be missing from
            // that saved state. With no fragment manager the fragment is not attached, and nothing
            // is done.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
