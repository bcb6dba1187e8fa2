/*
 * An ImageView whose show and hide switch between VISIBLE and GONE, so a hidden button takes no
 * layout space.
 */
package com.elnoren.mobile.study.home.homepage.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home page's back-to-top button: shown once the list is scrolled far, hidden at the top.
 */
public class HomePageFloatButton extends ImageView {

    public HomePageFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
