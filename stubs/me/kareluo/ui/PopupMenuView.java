/*
 * Stand-in for the PopupMenuView of kareluo's popup-menu library (me.kareluo.ui, published on
 * JitPack only): a popup window that lists the items of a menu resource, each in a row of the
 * given layout (a TextView), beside the view it is shown at, and tells its listener of a tap.
 */
package me.kareluo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends PopupWindow {

    private final Context context;
    private final int itemLayoutId;
    private final LinearLayout itemsLayout;
    private final List<OptionMenu> menuItems = new ArrayList<>();
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context, int itemLayoutId) {
        super(context);
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        itemsLayout = new LinearLayout(context);
        setContentView(itemsLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Takes the items of the menu resource menuRes, inflated into menu. */
    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        menuItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            menuItems.add(new OptionMenu(menu.getItem(i)));
        }
    }

    /** LinearLayout.HORIZONTAL or VERTICAL. */
    public void setOrientation(int orientation) {
        itemsLayout.setOrientation(orientation);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public List<OptionMenu> getMenuItems() {
        return menuItems;
    }

    /** Shows the items, with their current titles, below anchor. */
    public void show(View anchor) {
        itemsLayout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            final int position = i;
            final OptionMenu item = menuItems.get(i);
            View row = LayoutInflater.from(context).inflate(itemLayoutId, itemsLayout, false);
            row.setId(item.getId());
            if (row instanceof TextView) {
                ((TextView) row).setText(item.getTitle());
            }
            row.setOnClickListener(v -> {
                if (listener != null) {
                    // The answer is ignored and the popup stays open; in the library a true answer
                    // dismisses it.
                    listener.onOptionMenuClick(position, item);
                }
            });
            itemsLayout.addView(row);
        }
        showAsDropDown(anchor);
    }
}
