/*
 * Reuses the projector settings screen's device list and replaces its item tap handling. A tap on
 * a device opens the file connection screen by class name and passes it the tapped Device and the
 * file path from the starting intent.
 */
package com.elnoren.mobile.projector.pptprojector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.ProjectorSettingsActivity;

/**
 * Picks the projector that a file ("filepath", a PPT) is cast to, and opens the cast of the file
 * on the chosen device. The cast screen is named rather than linked.
 */
public class ProjectorSettingsActivityForPPT extends ProjectorSettingsActivity {
    /**
     * Full class name passed to setClassName, which resolves it in this app's package; the
     * activity must exist there or startActivity fails.
     */
    public static final String FILE_CONNECTION = "com.elnoren.mobile.projector.pptprojector.ProjectorConnectionForFileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String filepath = getIntent().getStringExtra("filepath");
        // Set after super.onCreate so that deviceList already exists; setOnItemClickListener
        // replaces any listener set earlier.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are ignored so the connection screen does not open twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // The list's adapter must hold Device items for this cast to hold.
                Device device = (Device) parent.getItemAtPosition(position);
                startActivity(new Intent().setClassName(ProjectorSettingsActivityForPPT.this, FILE_CONNECTION)
                        .putExtra("device", device).putExtra("filepath", filepath));
            }
        });
    }
}
