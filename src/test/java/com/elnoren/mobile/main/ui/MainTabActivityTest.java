/*
 * Checks MainTabActivity as the app's launcher screen and its tab switching, without any server.
 * The first test resolves the launcher intent through the package manager and confirms
 * MainTabActivity as the only match. It then checks the three tabs, that home starts checked with
 * a single fragment, and that choosing a tab hides the previous fragment. The second test checks
 * that the switch extras select their tab both when the activity is created and when the intent
 * arrives through onNewIntent.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void startsFromTheLauncherAndShowsItsTabs() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // There must be exactly one launcher activity in the package, and it must be
        // MainTabActivity.
        assertEquals(1, found.size());
        assertEquals(MainTabActivity.class.getName(), found.get(0).activityInfo.name);

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.tab_bar);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Home", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("Messages", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertEquals("Me", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
        // At start only one fragment is added; the message fragment is found by tag only after its
        // tab is clicked.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        // Pressing a tab shows its fragment and hides the one before.
        activity.findViewById(R.id.tab_message).performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Fragment transactions are queued; running the pending ones makes the hide and show take
        // effect before isHidden is read.
        manager.executePendingTransactions();
        // Fragments are tagged with the string form of their tab's radio button id.
        assertFalse(manager.findFragmentByTag(String.valueOf(R.id.tab_message)).isHidden());
        assertTrue(manager.findFragmentByTag(String.valueOf(R.id.tab_home)).isHidden());
    }

    @Test
    public void switchExtrasSelectTheirTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                new Intent().putExtra("switchToMineTab", true)).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.tab_bar);
        // switchToMineTab in the creating intent checks the me tab instead of the default home
        // tab.
        assertEquals(R.id.tab_mine, tabs.getCheckedRadioButtonId());
        // Coming back with CLEAR_TOP | SINGLE_TOP delivers the extra to the running screen.
        activity.onNewIntent(new Intent().putExtra("switchToHomeTab", true));
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
    }
}
