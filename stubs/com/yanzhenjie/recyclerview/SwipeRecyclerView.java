/*
 * Stand-in for the list view of the SwipeRecyclerView library (package com.yanzhenjie.recyclerview),
 * which is not on the build's class path. A RecyclerView that reports item clicks and long clicks
 * with the item's adapter position (only when an item listener is given; else the rows keep the
 * adapter's own listeners) and asks for more when scrolled down to its end. It keeps the
 * header and footer views. A row dragged to the left gets its right menu from the swipe-menu
 * creator (with the row's adapter position) and shows its items as a row of texts over the
 * row's right end; a tap on one hands the menu listener a bridge with the item's position (its
 * closeMenu closes the menu) and the row's position. A touch elsewhere closes the menu; a tap on
 * the row still goes to the row.
 */
package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SwipeRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** The view at the end of the list that shows the load-more state. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);

        void onWaitToLoadMore(LoadMoreListener loadMoreListener);

        void onLoadError(int errorCode, String errorMessage);
    }

    public final List<View> headerViews = new ArrayList<>();
    public final List<View> footerViews = new ArrayList<>();
    public SwipeMenuCreator swipeMenuCreator;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnItemMenuClickListener itemMenuClickListener;
    public LoadMoreListener loadMoreListener;
    public LoadMoreView loadMoreView;
    public boolean autoLoadMore = true;
    public boolean loading;
    public boolean hasMore = true;
    private PopupWindow menuWindow;
    private View downRow;
    private float downX;
    private float downY;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Only a given item listener takes the row's taps; else the adapter's own listeners stay.
                if (itemClickListener != null) {
                    view.setOnClickListener(v -> itemClickListener.onItemClick(v, getChildAdapterPosition(v)));
                }
                if (itemLongClickListener != null) {
                    view.setOnLongClickListener(v -> {
                        itemLongClickListener.onItemLongClick(v, getChildAdapterPosition(v));
                        return true;
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void addHeaderView(View view) {
        // Only listed here, never shown; the library wraps the adapter so header and footer rows
        // appear around the items.
        headerViews.add(view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        swipeMenuCreator = creator;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // No check here, where the library throws once an adapter is set; rows already attached
        // keep their old listeners until they are attached again.
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        itemMenuClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Ends a load: whether it brought nothing and whether more can follow. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
        }
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        if (loadMoreView != null) {
            loadMoreView.onLoadError(errorCode, errorMessage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swiped(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return swiped(e) || super.onTouchEvent(e);
    }

    /** Notes the row a touch starts on; a leftward drag from it opens its menu and takes the touch. */
    private boolean swiped(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeMenu();
            downX = e.getX();
            downY = e.getY();
            downRow = swipeMenuCreator == null ? null : findChildViewUnder(downX, downY);
        } else if (downRow != null && downX - e.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && downX - e.getX() > Math.abs(e.getY() - downY)) {
            openMenu(downRow);
            downRow = null;
            return true;
        }
        return false;
    }

    private void openMenu(View row) {
        final int adapterPosition = getChildAdapterPosition(row);
        SwipeMenu rightMenu = new SwipeMenu();
        // The left menu is built but dropped, so a drag to the right opens nothing; the library
        // opens a left menu that way.
        swipeMenuCreator.onCreateMenu(new SwipeMenu(), rightMenu, adapterPosition);
        if (rightMenu.items.isEmpty()) {
            return;
        }
        LinearLayout menu = new LinearLayout(getContext());
        for (int i = 0; i < rightMenu.items.size(); i++) {
            SwipeMenuItem item = rightMenu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setTextSize(item.textSize);
            button.setBackgroundColor(item.backgroundColor);
            final int position = i;
            button.setOnClickListener(v -> {
                if (itemMenuClickListener != null) {
                    itemMenuClickListener.onItemClick(new SwipeMenuBridge() {
                        @Override
                        public void closeMenu() {
                            SwipeRecyclerView.this.closeMenu();
                        }

                        @Override
                        public int getPosition() {
                            return position;
                        }
                    }, adapterPosition);
                }
            });
            menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
        }
        menu.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        menuWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, row.getHeight());
        menuWindow.setOutsideTouchable(true);
        // The buttons float in a popup over the row's right end; the library slides the row aside
        // to show them.
        menuWindow.showAsDropDown(row, row.getWidth() - menu.getMeasuredWidth(), -row.getHeight());
    }

    private void closeMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && autoLoadMore && hasMore && !loading && loadMoreListener != null && !canScrollVertically(1)) {
            loading = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            loadMoreListener.onLoadMore();
        }
    }
}
