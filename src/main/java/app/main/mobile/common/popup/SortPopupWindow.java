/*
 * Builds the popup's rows from BottomItem options each time a window is made, so options, tip and
 * selection set beforehand take effect on the next build. A row tap records its position as
 * selected, closes the window and reports the title. Any other close reports a cancel; the two are
 * told apart by the picked flag, which each build resets. A window comes either from show(View),
 * which builds and shows at once, or from show(Activity, List) followed by setAnchorView.
 */
package app.main.mobile.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.common.view.BottomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of options shown below an anchor view, with an optional tip above them. The
 * listener gets the option chosen, or is told the popup was closed without a choice; an option
 * with an icon at its right tells the action listener when the icon is tapped.
 */
public class SortPopupWindow {

    public interface SortPopupListener {
        void onSelect(String item);

        void onCancel();
    }

    public interface ActionListener {
        void onLeftIconClick(String item, int position);

        void onRightIconClick(String item, int position);
    }

    private Activity activity;
    private final List<BottomItem> items = new ArrayList<>();
    private String tip;
    private boolean checkable;
    /**
     * Position of the option last chosen or set, with -1 for none. init does not reset it, so it
     * carries over to a new list of options.
     */
    private int selected = -1;
    /**
     * True once a row was tapped in the current window; the dismiss listener reads it to skip
     * onCancel.
     */
    private boolean picked;
    private SortPopupListener listener;
    private ActionListener actionListener;
    private PopupWindow window;

    public void init(Activity activity, List<String> options) {
        init(activity, options, false);
    }

    /** With checkable set, the selected option is marked. */
    public void init(Activity activity, List<String> options, boolean checkable) {
        // Each string becomes a BottomItem with only a title, so these rows have no icon, and the
        // tip is null.
        List<BottomItem> bottomItems = new ArrayList<>();
        for (String option : options) {
            BottomItem item = new BottomItem();
            item.setTitle(option);
            bottomItems.add(item);
        }
        init(activity, bottomItems, null, checkable);
    }

    /**
     * Replaces the earlier options rather than appending to them.
     */
    public void init(Activity activity, List<BottomItem> items, String tip, boolean checkable) {
        this.activity = activity;
        this.items.clear();
        this.items.addAll(items);
        this.tip = tip;
        this.checkable = checkable;
    }

    /** Builds the popup of the options; it shows once setAnchorView gives it a place. */
    public void show(Activity activity, List<String> options) {
        // The window is built and stored here but not shown; setAnchorView must follow to show it.
        init(activity, options);
        window = build();
    }

    public void setAnchorView(View anchor) {
        // Requires a window built earlier by one of the show methods; it shows the latest one.
        window.showAsDropDown(anchor);
    }

    public void show(View anchor) {
        window = build();
        window.showAsDropDown(anchor);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setListener(SortPopupListener listener) {
        this.listener = listener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    private PopupWindow build() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (tip != null) {
            TextView tipView = new TextView(activity);
            tipView.setText(tip);
            tipView.setPadding(32, 24, 32, 24);
            layout.addView(tipView);
        }
        // Reset on every build so that a choice made in an earlier window cannot suppress onCancel
        // for this one.
        picked = false;
        for (int i = 0; i < items.size(); i++) {
            layout.addView(createRow(items.get(i), i));
        }
        // Full width and as tall as its rows, focusable, on a white background.
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Runs on every close, including the one a row tap causes, hence the picked check.
        popup.setOnDismissListener(() -> {
            if (!picked && listener != null) {
                listener.onCancel();
            }
        });
        return popup;
    }

    private View createRow(final BottomItem item, final int position) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(32, 24, 32, 24);
        TextView title = new TextView(activity);
        title.setText(item.getTitle());
        // Marks the selected row only when the popup is checkable. Example: with checkable set and
        // selected 2, the third option is drawn in the highlight color and the rest in the plain
        // one.
        title.setTextColor(checkable && position == selected ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The icon appears only for a nonzero drawable resource id. Tapping it reports the title
        // and position to the action listener, but it neither closes the popup nor chooses the
        // row.
        if (item.getRight() != 0) {
            ImageView right = new ImageView(activity);
            right.setImageResource(item.getRight());
            right.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onRightIconClick(item.getTitle(), position);
                }
            });
            row.addView(right);
        }
        row.setOnClickListener(v -> {
            // Set before dismiss, because dismissing fires the dismiss listener, which would
            // otherwise report a cancel; selected is kept for the next build.
            picked = true;
            selected = position;
            window.dismiss();
            if (listener != null) {
                listener.onSelect(item.getTitle());
            }
        });
        return row;
    }
}
