/*
 * Stand-in for the swipe-menu item click listener of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path.
 */
package com.yanzhenjie.recyclerview;

public interface OnItemMenuClickListener {
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition);
}
