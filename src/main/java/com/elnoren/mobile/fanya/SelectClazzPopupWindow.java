/*
 * Builds the class dropdown in code each time it is shown: a search row on top, one row per class
 * in list order, and a create row at the bottom. Every row first closes the popup and then calls
 * the matching Listener method, and closing by any route also calls onDismiss. Call init and
 * setListener before show, because show reads items and every click reads listener.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzItem;

import java.util.List;

/**
 * A popup below the title that lists the classes of a course to switch to, the current one
 * marked, with entries to search the classes and to create one.
 */
public class SelectClazzPopupWindow {

    public enum ListType {
        TYPE_GRID_LIST
    }

    public interface Listener {
        void onSelect(ClazzItem clazzItem);

        void onSearch();

        void onDismiss();

        void onCreateClazz();
    }

    private List<ClazzItem> items;
    private Listener listener;
    private PopupWindow popupWindow;

    public void init(Activity activity, List<ClazzItem> items, int selected, int listType) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, View anchor) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createRow(activity, activity.getString(R.string.clazz_search), v -> listener.onSearch()));
        for (final ClazzItem item : items) {
            // Each class row shows the title and subtitle separated by two spaces, e.g. "Math
            // Grade 2".
            TextView row = createRow(activity, item.getTitle() + "  " + item.getSubtitle(), v -> listener.onSelect(item));
            // The item whose isSelect is true gets the highlight color; every other item gets the
            // plain text color.
            row.setTextColor(item.isSelect() ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
            content.addView(row);
        }
        content.addView(createRow(activity, activity.getString(R.string.create_class_title), v -> listener.onCreateClazz()));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // Full width with wrap-content height lets the list grow with its rows, and the ScrollView
        // makes a long list scroll. Being focusable with a background set lets a tap outside the
        // popup close it.
        popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(() -> listener.onDismiss());
        popupWindow.showAsDropDown(anchor);
    }

    private TextView createRow(Activity activity, String text, final View.OnClickListener action) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setPadding(32, 24, 32, 24);
        // Dismisses before running the action, so by the time onSelect, onSearch or onCreateClazz
        // runs, the popup is already closing. This reads the popupWindow field, which show assigns
        // before any row can be tapped.
        row.setOnClickListener(v -> {
            popupWindow.dismiss();
            action.onClick(v);
        });
        return row;
    }
}
