/*
 * Stand-in for the item click listener of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path.
 */
package com.yanzhenjie.recyclerview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int adapterPosition);
}
