/*
 * Reaches into TabLayout's private mTabStrip by reflection and gives each tab view zero padding,
 * equal weight and the given left and right margins. Margins are converted from dp to pixels with
 * the system display metrics. Any failure, such as the field being absent, is caught and only
 * printed.
 */
package app.attendance.punch;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * 通过反射修改TabLayout中各Tab的左右间距
 */
public class TabIndicatorHelper {

    /**
     * 设置各Tab的左右间距。
     * @param tabLayout 要设置的TabLayout控件
     * @param startMarginDp Tab左边距（单位：dp）
     * @param endMarginDp Tab右边距（单位：dp）
     */
    public static void setTabSpacing(TabLayout tabLayout, int startMarginDp, int endMarginDp) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        try {
            // getDeclaredField looks only at the exact runtime class, so for a TabLayout subclass
            // it throws NoSuchFieldException and nothing changes.
            Field tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);

            LinearLayout tabStrip = (LinearLayout) tabStripField.get(tabLayout);

            if (tabStrip != null) {
                // Example: 8 dp at density 2.0 gives 16 px, and the cast drops any fraction.
                int startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startMarginDp, Resources.getSystem().getDisplayMetrics());
                int endMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, endMarginDp, Resources.getSystem().getDisplayMetrics());

                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    tabView.setPadding(0, 0, 0, 0);

                    // Width 0 with weight 1 splits the strip width equally. These new params
                    // replace whatever the tab had before.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    layoutParams.leftMargin = startMargin;
                    layoutParams.rightMargin = endMargin;

                    tabView.setLayoutParams(layoutParams);
                    tabView.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
