/*
 * A toolbar action slot that inflates a text action and an image into itself, then sizes and
 * spaces them from XML attributes. The constructor reads the attributes first and builds the views
 * second, because initView uses the dimension fields that readAttributes fills. The text and icon
 * setters pass through to the inner ActionView, while netImage is exposed directly so callers can
 * load an image into it.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;

public class WebActionView extends FrameLayout {
    public ActionView textView;

    public AppCompatImageView getNetImage() {
        return netImage;
    }

    public AppCompatImageView netImage;
    public int iconWidth, iconHeight;
    public int leftMargin, topMargin, rightMargin, bottomMargin;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Reads each dimension by its position in R.styleable.WebActionView. A missing width or height
     * falls back to WRAP_CONTENT (-2) so the view still wraps, and missing margins and padding
     * fall back to 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebActionView);
        if (typedArray != null) {
            iconWidth = typedArray.getDimensionPixelSize(9, LayoutParams.WRAP_CONTENT);
            iconHeight = typedArray.getDimensionPixelSize(0, LayoutParams.WRAP_CONTENT);

            leftMargin = typedArray.getDimensionPixelSize(3, 0);
            topMargin = typedArray.getDimensionPixelSize(4, 0);
            rightMargin = typedArray.getDimensionPixelSize(2, 0);
            bottomMargin = typedArray.getDimensionPixelSize(1, 0);

            // One padding attribute is applied to all four sides
            paddingLeft = typedArray.getDimensionPixelSize(7, 0);
            paddingTop = typedArray.getDimensionPixelSize(7, 0);
            paddingRight = typedArray.getDimensionPixelSize(7, 0);
            paddingBottom = typedArray.getDimensionPixelSize(7, 0);

            typedArray.recycle();
        }
    }

    /**
     * Inflates the layout into this view and pads netImage with the values read earlier, so it
     * must run after readAttributes.
     */
    private void initView() {
        FrameLayout.inflate(getContext(), R.layout.view_web_toolbar_action, this);
        textView = findViewById(R.id.web_toolbar_text);
        netImage = findViewById(R.id.web_toolbar_net_image);
        netImage.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // If netImage already has FrameLayout params, that same object is changed in place and
        // then also assigned to this view, so it holds the size and margins for both. If it has
        // none, new WRAP_CONTENT params are built instead.
        LayoutParams layoutParams = (LayoutParams) netImage.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Whether the page has put a text or an icon on this action.
     */
    public boolean hasAction() {
        return textView.length() > 0 || netImage.getDrawable() != null;
    }

    /**
     * Checks only this view's own visibility flag, not whether its parents are shown.
     */
    public boolean isActionVisible() {
        return getVisibility() == VISIBLE;
    }

    public ActionView getTextView() {
        return textView;
    }

    public void setActionIcon(@DrawableRes int resId) {
        getTextView().setActionIcon(resId);
    }

    public void setActionIcon(Drawable drawable) {
        getTextView().setActionIcon(drawable);
    }

    public void setActionText(String actionText) {
        getTextView().setActionText(actionText);
    }

    public void setActionText(@StringRes int resid) {
        getTextView().setActionText(resid);
    }

    public WebActionView(@NonNull Context context) {
        this(context, null);
    }

    public WebActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and readAttributes must come before initView. With a null
     * AttributeSet, all dimensions take their fallback values.
     */
    public WebActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }
}
