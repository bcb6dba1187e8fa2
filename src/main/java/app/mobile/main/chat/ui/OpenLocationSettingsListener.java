/*
 * A dialog button listener that dismisses the dialog and then opens the system location settings
 * screen through the context it was built with.
 */
package app.mobile.main.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the phone's location settings from a dialog's button.
 */
public class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    private final Context context;

    public OpenLocationSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed before the settings screen starts, so it is not still showing
        // when the user comes back.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
