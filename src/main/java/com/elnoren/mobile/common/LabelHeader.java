/*
 * Section header with a circular icon and a label, plus two child views, view_d8 and view_d1,
 * whose visibility is swapped to give a primary or a secondary style. initViews inflates the
 * layout and caches the icon and label. The other methods only toggle visibility or set content on
 * those views.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.widget.CircleImageView;

public class LabelHeader extends RelativeLayout {

    public View rootView;
    public CircleImageView iconView;
    public TextView labelView;

    public LabelHeader(Context context) {
        this(context, null);
    }

    public LabelHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Because inflate returns the given root, rootView is this header, so hide and show affect
        // the whole header.
        rootView = inflate(getContext(), R.layout.header_label, this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        iconView = findViewById(R.id.iv_icon);
        labelView = findViewById(R.id.tv_label);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * showPrimary and showSecondary are exact opposites, each showing one of view_d8 and view_d1
     * and hiding the other; both views are looked up on each call rather than cached.
     */
    public void showPrimary() {
        rootView.findViewById(R.id.view_d8).setVisibility(View.GONE);
        rootView.findViewById(R.id.view_d1).setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        iconView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void showSecondary() {
        rootView.findViewById(R.id.view_d8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_d1).setVisibility(View.GONE);
    }

    public void showArrow() {
        // Places the arrow after the label and, by passing 0, clears any drawables at the start,
        // top and bottom.
        labelView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_right_arrow,0);
    }

    /**
     * Changes only the image, not visibility, so after hideIcon the icon stays hidden.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String labelText) {
        labelView.setText(labelText);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }
}
