/*
 * Checks that HomeHorizontalView in PAGE_SCALE mode scales its first item by the factor that the
 * VHCreator's getItemScale returns. The creator supplies fixed 100 by 100 cells whose bind methods
 * do nothing, so only the view's own scaling acts on them. After three items are set and the
 * looper idles, the first cell's scaleX must be 1.3.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeHorizontalViewTest {

    @Test
    public void pageScaleDataScalesTheFirstItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeHorizontalView view = new HomeHorizontalView(activity, null);
        activity.setContentView(view);
        view.setVHCreator(new HomeHorizontalView.VHCreator() {
            @Override
            public HomeHorizontalView.ItemHolder createViewHolder(ViewGroup parent) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new HomeHorizontalView.ItemHolder(cell) {
                    @Override
                    public void bindItem(Object data, HRecyclerView.Mode mode, int position) {
                    }
                };
            }

            @Override
            public void bindItem(HomeHorizontalView.ItemHolder viewHolder, Object data, int position) {
            }

            @Override
            public float getItemScale() {
                return 1.3f;
            }
        });
        // The mode is set before the data arrives, so the three items are bound under page
        // scaling.
        view.setMode(HRecyclerView.Mode.PAGE_SCALE);
        view.setData(Arrays.asList("A", "B", "C"));
        shadowOf(Looper.getMainLooper()).idle();
        // The view's first child holds the cells, and its first child is the first cell; its scale
        // is compared within 0.01.
        assertEquals(1.3f, ((ViewGroup) view.getChildAt(0)).getChildAt(0).getScaleX(), 0.01f);
    }
}
