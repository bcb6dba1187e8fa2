package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ResourceActivity;

import java.util.ArrayList;

/**
 * Chooses resources.
 */
public class ResourceSelectorFragment {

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
