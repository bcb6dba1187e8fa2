/*
 * Replaces the parent's projector label with a web view of the class's synced slides page, while
 * still inheriting closeProjector.
 */
package app.main.mobile.course.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.net.ApiUrls;

/**
 * The slides of the class in session (the "clazzid" argument), shown to a student: the class's
 * synced slides page, a projection that the class chat ends as the teacher's.
 */
public class PptFragment extends ProjectorFragment {

    public static PptFragment newInstance(Bundle args) {
        PptFragment fragment = new PptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView view = new WebView(inflater.getContext());
        // Loads once, when the view is made; the arguments must already be set, since getArguments
        // is read without a check.
        view.loadUrl(ApiUrls.getSyncPptUrl(inflater.getContext(), getArguments().getString("clazzid"), null));
        return view;
    }
}
