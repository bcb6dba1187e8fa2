/*
 * Each show builds a fresh list and popup below the anchor; a tap records the choice in the
 * adapter and passes it, with the adapter, to the selection listener, and any closing of the popup
 * reaches the dismiss listener. The picker neither closes itself nor redraws the list after a tap;
 * both are left to the listener.
 */
package com.app.main.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A drop-down below the cloud disk's title that lists the file categories (images, music ...)
 * of the disk type; the one tapped goes to the listener.
 */
public class CategoryPicker {
    private final int cloudType;
    /**
     * Replaced on every show; dismiss closes only the latest one and does nothing before the first
     * show.
     */
    private PopupWindow popupWindow;
    private OnCategorySelectedListener selectedListener;
    private OnCategoryDismissListener dismissListener;

    public CategoryPicker(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnDismissListener(OnCategoryDismissListener listener) {
        dismissListener = listener;
    }

    /** Shows the names below anchor, the selected one marked. */
    public void show(Activity activity, View anchor, ArrayList<String> names, String selected) {
        final CategoryAdapter adapter = new CategoryAdapter(activity, names, selected);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the mark before the listener runs, so the listener finds the new choice
                // in the adapter too.
                adapter.selected = adapter.getItem(position);
                if (selectedListener != null) {
                    selectedListener.onCategorySelected(adapter.selected, adapter);
                }
            }
        });
        // Sized to the anchor's width, which is 0 until the anchor has been laid out; the last
        // argument makes it focusable so it takes the back key.
        popupWindow = new PopupWindow(listView, anchor.getWidth(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way the popup closes, including a call to dismiss.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** The category names, the selected one checked. */
    public static class CategoryAdapter extends ArrayAdapter<String> {
        private String selected;

        CategoryAdapter(Context context, ArrayList<String> names, String selected) {
            super(context, android.R.layout.simple_list_item_single_choice, names);
            this.selected = selected;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((android.widget.Checkable) view).setChecked(getItem(position).equals(selected));
            return view;
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(String value, CategoryAdapter categoryAdapter);
    }

    public interface OnCategoryDismissListener {
        void onDismiss();
    }
}
