/*
 * Builds SegmentControlActivity with a url extra and checks that its WebView loaded exactly that
 * url, unchanged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentControlActivityTest {

    @Test
    public void showsThePageOfItsUrl() {
        SegmentControlActivity activity = Robolectric.buildActivity(SegmentControlActivity.class,
                new Intent().putExtra("url", "https://portal.example/segments")).setup().get();
        // Idles the main looper so any load posted during setup has run before the WebView's last
        // loaded url is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://portal.example/segments", shadowOf(webView).getLastLoadedUrl());
    }
}
