/*
 * Title bar that inflates a shared layout with left and right buttons, a title, a check box and a
 * right-side text, and exposes them as public fields. setup inflates the layout first and then
 * looks up the views. It also gives the left button a default back action.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.R;

public class TitleBarView extends LinearLayout {
    public CheckBox leftCheckBox;
    public Button leftButton;
    public TextView titleView;
    public LinearLayout rightLayout;
    public Button rightButton;
    public Button rightButton2;
    public TextView rightText;
    public Button leftButton2;

    public TitleBarView(Context context) {
        super(context);
        setup();
    }

    /**
     * Both constructors call setup, so each instance inflates the layout and wires the back
     * action.
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightLayout = (LinearLayout) findViewById(R.id.llRight);
        rightButton2 = (Button) findViewById(R.id.btnRight2);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightText = (TextView) findViewById(R.id.btnRight3);
        leftCheckBox = (CheckBox) findViewById(R.id.btnLeft3);
    }

    private void setup() {
        // Inflation must come before initViews, because the lookups find nothing until the
        // children are attached, and leftButton would then be null below.
        LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar_4, this);
        initViews();

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only when the view's context is an Activity; in other contexts the tap
                // does nothing. Setting another listener on leftButton replaces this one.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

}
