/*
 * A dialog button listener that starts the location-settings screen through the location client,
 * not the dialog. The result therefore returns to that client with the code below.
 */
package app.jsbridge.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the location settings so the user can turn the location service on; the location client
 * hears the return under request code 10500.
 */
public class LocationServiceConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Public so the result side can compare requestCode with it. It must not clash with other
     * request codes the hosting activity uses.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 10500;

    private final LocationClient client;

    public LocationServiceConfirmListener(LocationClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.startForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
    }
}
