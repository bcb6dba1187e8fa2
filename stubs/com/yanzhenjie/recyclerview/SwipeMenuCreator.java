/*
 * Stand-in for the swipe-menu creator of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path.
 */
package com.yanzhenjie.recyclerview;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
