/*
 * Decides from the stored account alone, without asking the server, whether the signed-in user has
 * a phone number. The result is reported through the callback within the same call.
 * showBindPhoneDialog is the prompt meant for the unbound case.
 */
package app.phone;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.common.util.StringUtils2;
import app.mobile.ui.dialog.AlertDialogBuilder;

/**
 * Checks that the signed-in user has bound a phone number before content is published.
 */
public class PhoneCheckHelper {

    /** Told when the check starts and how it ended: 0 a phone is bound, 1 none is. */
    public interface PhoneCheckCallback {
        void onStartRequest();

        void onCheckPhoneResult(int status);
    }

    public void checkPhone(Context context, Activity activity, PhoneCheckCallback callback) {
        // onStartRequest and onCheckPhoneResult both run on the caller's thread, in that order,
        // before checkPhone returns.
        callback.onStartRequest();
        String phone = AccountManager.getInstance().getAccount().getPhone();
        // An empty phone gives 1 (not bound); any other value gives 0.
        callback.onCheckPhoneResult(StringUtils2.isEmpty(phone) ? 1 : 0);
    }

    /** Tells the user to bind a phone number first. */
    public static void showBindPhoneDialog(Context context) {
        // A single OK button that only closes the dialog.
        new AlertDialogBuilder(context)
                .setMessage(R.string.note_bind_phone)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
