/*
 * Extends CToolbar into a web-page header with inflated left and right action rows, a close image,
 * and a second title slot for a view the caller supplies. The constructor fills the left, right
 * and title parents that CToolbar provides, each time showing child 0, so the ordinary title
 * appears first. setCustomTitleView switches the title parent to the custom slot. When
 * layoutLinear is set, onLayout clears the right area's minimum width once none of its actions are
 * visible.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

public class WebToolbar extends CToolbar {

    /**
     * Turns on the width check in onLayout; it is false by default.
     */
    public boolean layoutLinear;
    public LinearLayout customTitleLayout;
    public View customTitleView;

    public ImageView leftWebClose;
    public LinearLayout leftActionLayout;
    public WebActionView leftWebAction;
    public WebActionView leftWebAction2;

    public LinearLayout rightActionLayout;
    public WebActionView rightWebAction;
    public WebActionView rightWebAction2;
    public WebActionView rightWebAction3;

    public WebToolbar(Context context) {
        this(context, null);
    }

    public WebToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: initCustomTitle appends customTitleLayout after the existing title
     * content, and the final call keeps child 0 on screen.
     */
    public WebToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLeftActions();
        initRightActions();
        initCustomTitle();
        getTitleLayoutParent().setDisplayedChild(0);
    }

    private void initLeftActions() {
        // Inflated against the parent with attachToRoot false so the parent's layout params from
        // XML are kept, then inserted at index 0 and shown.
        View leftContainer = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_left, getLeftActionLayoutParent(), false);
        leftActionLayout = leftContainer.findViewById(R.id.ll_web_toolbar_left);
        leftWebAction = leftContainer.findViewById(R.id.web_toolbar_left_action);
        leftWebClose = leftContainer.findViewById(R.id.web_toolbar_close);
        leftWebAction2 = leftContainer.findViewById(R.id.web_toolbar_left_action2);
        getLeftActionLayoutParent().addView(leftContainer, 0);
        getLeftActionLayoutParent().setDisplayedChild(0);
    }

    private void initRightActions() {
        // Follows the same steps as initLeftActions, for the three right-side action slots.
        View rightContainer = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_right, getRightActionLayoutParent(), false);
        rightActionLayout = rightContainer.findViewById(R.id.ll_web_toolbar_right);
        rightWebAction = rightContainer.findViewById(R.id.web_toolbar_right_action);
        rightWebAction2 = rightContainer.findViewById(R.id.web_toolbar_right_action2);
        rightWebAction3 = rightContainer.findViewById(R.id.web_toolbar_right_action3);
        getRightActionLayoutParent().addView(rightContainer, 0);
        getRightActionLayoutParent().setDisplayedChild(0);
    }

    private void initCustomTitle() {
        // Holds custom title views centered in a horizontal row that fills the title area.
        customTitleLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customTitleLayout.setLayoutParams(params);
        customTitleLayout.setGravity(Gravity.CENTER);
        customTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Added last, so it sits after the title parent's existing children.
        getTitleLayoutParent().addView(customTitleLayout);
    }

    public void setTitleTextSize(int unit, float size) {
        getTitleView().setTextSize(unit, size);
    }

    public LinearLayout getCustomTitleLayout() {
        return customTitleLayout;
    }

    public View getCustomTitleView() {
        return customTitleView;
    }

    @Override
    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public WebActionView getLeftWebAction() {
        return leftWebAction;
    }

    public WebActionView getLeftWebAction2() {
        return leftWebAction2;
    }

    public ImageView getLeftWebClose() {
        return leftWebClose;
    }

    @Override
    public LinearLayout getRightActionLayout() {
        return rightActionLayout;
    }

    public WebActionView getRightWebAction() {
        return rightWebAction;
    }

    public WebActionView getRightWebAction2() {
        return rightWebAction2;
    }

    public WebActionView getRightWebAction3() {
        return rightWebAction3;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when layoutLinear is set. The loop sets the flag as soon as any child of the
        // right action row is VISIBLE. If none is, the right parent's minimum width is set to 0,
        // and nothing here restores it, so it stays 0 after actions reappear.
        super.onLayout(changed, left, top, right, bottom);

        if (layoutLinear && getRightActionLayout() != null) {
            int childCount = getRightActionLayout().getChildCount();
            boolean allPanelsInvisible = false;
            for (int index = 0; index < childCount; index++) {
                allPanelsInvisible = allPanelsInvisible || getRightActionLayout().getChildAt(index).getVisibility() == VISIBLE;
            }
            // No visible right action: let the right area shrink
            if (!allPanelsInvisible) {
                getRightActionLayoutParent().setMinimumWidth(0);
            }
        }
    }

    /**
     * Takes effect at the next layout pass; this method does not request one.
     */
    public void setLayoutLinear(boolean linear) {
        layoutLinear = linear;
    }

    @Override
    public void setTitle(String title) {
        getTitleView().setText(title);
    }

    public void setTitleColor(int color) {
        getTitleView().setTextColor(color);
    }

    /**
     * Sets the params every time but adds the view only if customTitleLayout does not already hold
     * it. A view that has another parent makes addView throw IllegalStateException. Earlier custom
     * views are neither removed nor hidden, so they stay in the row beside the new one, while
     * customTitleView tracks only the latest.
     */
    public void setCustomTitleView(View titleView, LinearLayout.LayoutParams params) {
        titleView.setLayoutParams(params);
        if (customTitleLayout.indexOfChild(titleView) == -1) {
            customTitleLayout.addView(titleView);
        }
        titleView.setVisibility(VISIBLE);
        // Index 1 selects customTitleLayout only if the title parent held exactly one child before
        // initCustomTitle added it.
        getTitleLayoutParent().setDisplayedChild(1);
        customTitleView = titleView;
    }
}
