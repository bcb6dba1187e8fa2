/*
 * Checks that MyCourseSearchActivity filters the signed-in user's kept courses by the keyword
 * passed in its args bundle. The courses are written straight into preferences under
 * CourseStore.PREFS_NAME, keyed by the user's uid, so the Before sign-in has to come first. No
 * server is involved. The assertions walk the whole view tree and count the TextViews that contain
 * each title, so the check does not depend on the list's layout.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.mobile.main.resource.store.CourseStore;
import base.app.mobile.prefs.PreferenceUtils;

/**
 * Searching my courses for a keyword lists the kept courses that hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCourseSearchActivityTest {

    @Before
    public void signIn() {
        AccountManager.getInstance().toLogin();
    }

    @After
    public void signOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void listsTheCoursesHoldingTheKeyword() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), CourseStore.PREFS_NAME, uid,
                "[{\"cataid\":\"100000002\",\"key\":\"c1\",\"content\":\"Mathematics I\"},"
                        + "{\"cataid\":\"100000002\",\"key\":\"c2\",\"content\":\"History\"}]");
        Bundle args = new Bundle();
        args.putString("key", "Math");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseSearchActivity.class).putExtra("args", args);
        MyCourseSearchActivity activity = Robolectric.buildActivity(MyCourseSearchActivity.class, intent).setup().get();
        // One idle runs any work posted during setup before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Expecting exactly one match also rules out the title appearing in two TextViews.
        assertEquals(1, texts.stream().filter(t -> t.contains("Mathematics I")).count());
        assertEquals(0, texts.stream().filter(t -> t.contains("History")).count());
    }

    /**
     * Depth-first walk that records the text of every TextView, subclasses included, in tree
     * order. ViewGroups are descended into but not recorded themselves.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
