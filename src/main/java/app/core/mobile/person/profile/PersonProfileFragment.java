/*
 * Shows the signed-in account's name, sex and phone, plus an invite code taken from the arguments,
 * and opens an edit screen when one of the three fields is tapped. onCreateView finds the views.
 * onResume fills them from AccountManager. onClick chooses the edit screen by which view was
 * tapped.
 */
package app.core.mobile.person.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonSexEditActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * The user's own profile: the invite code of the profile handed over as "qrcodeinfo", and the
 * account's name, sex and phone, each of which opens its edit screen with the account as
 * "userInfo" in "args".
 */
public class PersonProfileFragment extends Fragment implements View.OnClickListener {
    public TextView nameView;
    public TextView sexView;
    public TextView phoneView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_profile, container, false);
        nameView = view.findViewById(R.id.tvName);
        sexView = view.findViewById(R.id.tvSex);
        phoneView = view.findViewById(R.id.tvPhone);
        nameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        // Without arguments, or without a "qrcodeinfo" entry, the invite code view keeps the text
        // from its layout.
        UserProfile profile = getArguments() == null ? null : (UserProfile) getArguments().getSerializable("qrcodeinfo");
        if (profile != null) {
            ((TextView) view.findViewById(R.id.tvInviteCode)).setText(profile.getInviteCode());
        }
        return view;
    }

    /** Shows the account as it is now, so that an edit made meanwhile shows. */
    @Override
    public void onResume() {
        super.onResume();
        // The account is read again on every resume rather than cached. The views are already set
        // because onCreateView always runs before onResume.
        Account account = AccountManager.getInstance().getAccount();
        nameView.setText(account.getName());
        // Only 0 shows the female string; every other value shows male.
        sexView.setText(account.getSex() == 0 ? R.string.person_sex_female : R.string.person_sex_male);
        phoneView.setText(account.getPhone());
    }

    @Override
    public void onClick(View v) {
        // Only nameView and sexView are matched by identity; any other clicked view, which here
        // can only be phoneView, opens the email and phone screen.
        Class<?> screen = v == nameView ? PersonNameEditActivity.class
                : v == sexView ? PersonSexEditActivity.class : PersonEmailPhoneEditActivity.class;
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        startActivity(new Intent(getActivity(), screen).putExtra("args", args));
    }
}
