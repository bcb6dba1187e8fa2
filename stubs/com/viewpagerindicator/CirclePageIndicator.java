/*
 * Stand-in for the CirclePageIndicator of the ViewPagerIndicator library (com.viewpagerindicator),
 * which is not served here. It follows its pager and keeps the page it shows; it draws no circles.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    private ViewPager viewPager;
    private int currentItem;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // The library throws when the pager has no adapter; this stub does not check.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }
        });
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }
}
