/*
 * Stand-in for the swipe-menu bridge handed to a menu click of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path.
 */
package com.yanzhenjie.recyclerview;

public interface SwipeMenuBridge {
    void closeMenu();

    /** The position of the tapped button in its menu. */
    int getPosition();
}
