/*
 * Fires a scan intent for a result from a fragment, passing the options' input and album switches
 * as boolean extras. The result returns to that fragment's onActivityResult with requestCode.
 */
package scanner;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.scan.ScanOptions;

/**
 * Starts the barcode scanner for a result; the code comes back as the "SCAN_RESULT" extra.
 */
public class ScanLauncher {
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static void start(Fragment fragment, int requestCode, ScanOptions options) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("inputEnabled", options.inputEnabled);
        intent.putExtra("albumEnabled", options.albumEnabled);
        fragment.startActivityForResult(intent, requestCode);
    }
}
