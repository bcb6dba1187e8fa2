/*
 * Stand-in for a row's swipe menu of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path.
 */
package com.yanzhenjie.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    public final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
