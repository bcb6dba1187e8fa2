package app.core.mobile.person.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;

/**
 * A user's profile, handed over as "qrcodeinfo": name and invite code.
 */
public class PersonProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_profile, container, false);
        UserProfile profile = getArguments() == null ? null : (UserProfile) getArguments().getSerializable("qrcodeinfo");
        if (profile != null) {
            ((TextView) view.findViewById(R.id.tvName)).setText(profile.getName());
            ((TextView) view.findViewById(R.id.tvInviteCode)).setText(profile.getInviteCode());
        }
        return view;
    }
}
