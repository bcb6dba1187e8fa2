/*
 * Builds a plain-text send intent with the invite code formatted into a string resource, and shows
 * the system chooser.
 */
package lib.app.net.mine.center;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;

/**
 * Shares the user's invite code through the apps that take text.
 */
public class InviteShareHelper {
    private final Activity activity;

    public InviteShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(String inviteCode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_share_text, inviteCode));
        // A chooser titled with invite_title, so the user picks the app each time.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.invite_title)));
    }
}
