/*
 * Reuses the web app viewer for seat reservation by putting a fixed page address into the
 * launching intent's "url" extra before the viewer starts.
 */
package com.elnoren.reserveseat.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Seat reservation: shows the page where the user chooses a seat.
 */
public class ChooseSeatMainActivity extends WebAppViewerActivity {
    public static final String SEAT_URL = "https://seat.campus-app.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the extra is in place when the parent class sets up;
        // any "url" the caller passed is overwritten.
        getIntent().putExtra("url", SEAT_URL);
        super.onCreate(savedInstanceState);
    }
}
