package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.resource.ResourceActivity;

import java.util.ArrayList;

/**
 * Chooses resources: the chooser's content, in the screen that the arguments set up ("title").
 * The screen closes through exit with its result.
 */
public class ResourceSelectorFragment extends Fragment {

    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        title.setText(getArguments() == null ? null : getArguments().getString("title"));
        return title;
    }

    /** Closes the chooser's screen with the result code. */
    public void exit(int resultCode) {
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    /** The file types of subscribed resources that may be chosen; empty allows every type. */
    public static ArrayList<Object> getSubscribeSupportExp() {
        return new ArrayList<>();
    }

    /** Opens the user's subscribed resources to choose from. */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ResourceActivity.class);
    }

    /** How the chooser opens: on the user's resources, for choosing a course chapter's resources. */
    public enum OPEN_MODE {
        LOCAL_SELECT_SPECIAL_CHAPTER
    }

    /** The chooser in the open mode (an OPEN_MODE ordinal); chooseFolder lets folders be chosen. */
    public static Intent createIntent(Activity activity, int openMode, boolean chooseFolder) {
        return createIntent(activity).putExtra("openMode", openMode).putExtra("chooseFolder", chooseFolder);
    }
}
