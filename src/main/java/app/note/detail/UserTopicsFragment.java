/*
 * Sets the host screen's title from the "title" argument and shows only the "aboutUserName"
 * argument, as one plain text view.
 */
package app.note.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The notes and topics of one user, opened in a container screen with the arguments "title"
 * (my, her, his ...), "aboutUserName", "puid", "gender" and "tag"; it shows whose they are.
 */
public class UserTopicsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so the title is set again after each recreate. The
        // arguments must be present, and a missing key gives null text.
        getActivity().setTitle(getArguments().getString("title"));
        TextView owner = new TextView(getContext());
        owner.setText(getArguments().getString("aboutUserName"));
        return owner;
    }
}
