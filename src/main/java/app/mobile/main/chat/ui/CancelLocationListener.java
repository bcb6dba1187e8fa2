/*
 * Any button this listener is attached to just dismisses the dialog. The which argument is
 * ignored, so one instance can serve several buttons.
 */
package app.mobile.main.chat.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes the location dialog without opening the settings.
 */
public class CancelLocationListener implements DialogInterface.OnClickListener {
    private final Context context;

    public CancelLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
