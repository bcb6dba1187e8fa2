/*
 * Builds the whole bar in code: three ViewFlippers (left actions, title, right actions) and a
 * one-pixel bottom line inside a RelativeLayout, with the title area stretched between the two
 * action areas. The constructor then creates one left action that shows the back arrow and two
 * hidden right actions. All three send taps to a single listener, which receives the tapped view.
 * Callers reach the pieces through public fields or getters to change icons, show actions, or add
 * other children to the flippers to swap what is displayed.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;

import java.util.List;

import app.main.common.menu.ActionMenu;

/**
 * The app's title bar: a switchable action area on the left and on the right, a switchable title
 * area in the middle (child 0 is the title text) and a line along the bottom.
 */
public class CToolbar extends RelativeLayout {
    public ViewFlipper leftActionLayoutParent;
    public ViewFlipper rightActionLayoutParent;
    public ViewFlipper titleLayoutParent;
    public LinearLayout leftActionLayout;
    public LinearLayout rightActionLayout;
    public AppCompatTextView titleView;
    public View bottomLine;
    private ActionView leftAction;
    private ActionView rightAction;
    private ActionView rightAction2;
    private OnActionClickListener onActionClickListener;

    /**
     * Told when one of the bar's actions is pressed.
     */
    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View view);
    }

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftActionLayout = new LinearLayout(context);
        leftActionLayoutParent = new ViewFlipper(context);
        // Generated ids let the title's RIGHT_OF and LEFT_OF rules refer to the two action areas;
        // without them the title would ignore their widths and span the whole bar.
        leftActionLayoutParent.setId(View.generateViewId());
        leftActionLayoutParent.addView(leftActionLayout);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(leftActionLayoutParent, left);

        rightActionLayout = new LinearLayout(context);
        rightActionLayoutParent = new ViewFlipper(context);
        rightActionLayoutParent.setId(View.generateViewId());
        rightActionLayoutParent.addView(rightActionLayout);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(rightActionLayoutParent, right);

        titleView = new AppCompatTextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Single line at 17sp, so a long title does not wrap onto a second line.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleLayoutParent = new ViewFlipper(context);
        titleLayoutParent.addView(titleView);
        // The two rules limit this full width, so the title fills only the space between the
        // action areas, and Gravity.CENTER centres the text there rather than in the bar.
        LayoutParams title = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title.addRule(RIGHT_OF, leftActionLayoutParent.getId());
        title.addRule(LEFT_OF, rightActionLayoutParent.getId());
        addView(titleLayoutParent, title);

        bottomLine = new View(context);
        // The height is 1 raw pixel, not dp, so the line's thickness does not scale with density;
        // the line has no colour until one is set.
        LayoutParams line = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, line);

        leftAction = addAction(leftActionLayout);
        leftAction.setActionIcon(getIconArrowLeft());
        // The right layout is a horizontal LinearLayout, so rightAction2, added first, sits to the
        // left of rightAction; both stay GONE until a caller shows them.
        rightAction2 = addAction(rightActionLayout);
        rightAction2.setVisibility(GONE);
        rightAction = addAction(rightActionLayout);
        rightAction.setVisibility(GONE);
    }

    private ActionView addAction(LinearLayout layout) {
        final ActionView action = new ActionView(getContext());
        action.setGravity(Gravity.CENTER);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set, taps do nothing.
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(CToolbar.this, v);
                }
            }
        });
        layout.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return action;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public ViewFlipper getLeftActionLayoutParent() {
        return leftActionLayoutParent;
    }

    public ViewFlipper getRightActionLayoutParent() {
        return rightActionLayoutParent;
    }

    public ViewFlipper getTitleLayoutParent() {
        return titleLayoutParent;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public void setTitle(int title) {
        setTitle(getContext().getString(title));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The back arrow icon of the bar.
     */
    public int getIconArrowLeft() {
        // Returns a resource id, not a drawable; setActionIcon(int) loads it.
        return R.drawable.navigation_img_back;
    }

    /** The "more" icon of the bar. */
    public int getIconMore() {
        return R.drawable.navigation_img_more;
    }

    /** The "add" icon of the bar. */
    public int getIconPlus() {
        return R.drawable.navigation_img_plus;
    }

    /** Shows the names as a popup menu at anchor; the name tapped goes to the listener. */
    public void showPopupMenu(View anchor, List<String> names, final ActionMenu.Listener listener) {
        // Items are added by title only, so the listener receives the tapped title, and two equal
        // names cannot be told apart.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        for (String name : names) {
            menu.getMenu().add(name);
        }
        menu.setOnMenuItemClickListener(item -> {
            listener.onItemClick(item.getTitle().toString());
            // Returning true marks the click as handled.
            return true;
        });
        menu.show();
    }
}
