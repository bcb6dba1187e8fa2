/*
 * Row view that shows a logo, a label and a count, and reports a tap anywhere on the row through
 * its own one-method listener. initViews inflates the layout, caches the child views and attaches
 * the tap handler. The handler forwards a tap only while a listener is set.
 */
package com.elnoren.mobile.clouddisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ResourceSubscribeLabel extends LinearLayout {

    public RoundedImageView logoImage;
    public TextView labelText;
    public TextView countText;

    public SubscribeClickListener clickListener;

    public View rootView;

    public interface SubscribeClickListener {
        void onLabelClick();
    }

    public ResourceSubscribeLabel(Context context) {
        this(context, null);
    }

    public ResourceSubscribeLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceSubscribeLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With a non-null root, inflate returns that root, so rootView is this label and the click
        // handler below covers the whole row.
        rootView = inflate(getContext(), R.layout.resource_subscribe_label, this);

        labelText = findViewById(R.id.tv_label);
        countText = findViewById(R.id.tv_count);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
            }
        });
        logoImage = findViewById(R.id.iv_left);
      }

    public void setLogo(int resId) {
        logoImage.setImageResource(resId);
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, because the argument type differs;
     * it only stores the callback that the handler set in initViews calls.
     */
    public void setOnClickListener(SubscribeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }
}
