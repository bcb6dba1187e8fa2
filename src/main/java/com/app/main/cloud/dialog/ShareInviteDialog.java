/*
 * Shows a plain alert with the folder name as title, and the invite code and the join page as the
 * message. setData must come before show, and each show builds a new dialog from the builder.
 */
package com.app.main.cloud.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elnoren.mobile.R;

/**
 * Shows how others join a shared folder: its name, the invite code and the join page.
 */
public class ShareInviteDialog {
    private final AlertDialog.Builder builder;

    public ShareInviteDialog(Context context) {
        // A null listener leaves the OK button to just close the dialog.
        builder = new AlertDialog.Builder(context).setPositiveButton(R.string.comment_ok, null);
    }

    public void setData(String name, String inviteCode, String joinPage) {
        builder.setTitle(name).setMessage(builder.getContext().getString(R.string.cloud_invite_code, inviteCode) + "\n" + joinPage);
    }

    public void show() {
        builder.show();
    }
}
