/*
 * Builds SystemAppEditActivity from an intent carrying a Resource extra and checks the folder
 * label shown for a cfid of 0. It then clicks the folder row and reads the activity's result back
 * through Robolectric's ShadowActivity.
 */
package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shortcut editor shows where an app shortcut stands and, on a tap of the folder, hands the
 * shortcut back moved out of the root.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppEditActivityTest {

    @Test
    public void tappingTheFolderMovesTheShortcutOutOfTheRoot() {
        Resource resource = new Resource();
        resource.setKey("calendar");
        // A cfid of 0 is the case whose folder label the first assertion expects; the click is
        // then expected to hand the Resource back with a cfid of -1.
        resource.setCfid(0);
        Intent intent = new Intent().putExtra("resource", resource);
        // setup() runs create, start and resume, so the views are inflated and filled from the
        // extra before findViewById is called.
        SystemAppEditActivity activity = Robolectric.buildActivity(SystemAppEditActivity.class, intent).setup().get();

        assertEquals("根目录", ((TextView) activity.findViewById(R.id.tvFolderName)).getText().toString());
        activity.findViewById(R.id.llFolder).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result does not carry the Resource as a direct extra: it sits inside a Bundle under
        // "data", so it is read in two steps, and its key must survive the move unchanged.
        Resource moved = shadow.getResultIntent().getBundleExtra("data").getParcelable("resource");
        assertEquals(-1L, moved.getCfid());
        assertEquals("calendar", moved.getKey());
    }
}
