/*
 * Builds BaseFooter from the application context and counts onLoadMore calls, so the test can
 * check that a second click during a load does nothing and that showNoMore blocks even a direct
 * loadMore.
 */
package com.elnoren.mobile.common;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list footer asks for the next page once, shows progress while it loads, and stops at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFooterTest {

    @Test
    public void loadsOnceAndStopsAtTheEnd() {
        BaseFooter footer = new BaseFooter(RuntimeEnvironment.getApplication());
        final int[] loads = new int[1];
        footer.setOnLoadMoreListener(new BaseFooter.LoadMoreListener() {
            public void onLoadMore() { loads[0]++; }
        });
        // Loading is enabled before the first click; the assertions below rest on it.
        footer.setLoadEnable(true);

        footer.performClick();
        // The second click comes while the first load is still showing progress, so the count must
        // stay at 1.
        footer.performClick();
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.progressBar.getVisibility());

        footer.showNoMore();
        // Called directly rather than through a click, and still not passed on once showNoMore has
        // run.
        footer.loadMore();
        assertEquals(1, loads[0]);
        assertEquals("没有更多了", footer.hintText.getText().toString());
        assertEquals(View.GONE, footer.progressBar.getVisibility());
    }
}
