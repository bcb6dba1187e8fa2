/*
 * Renders a map-location chat attachment as a card that shows an icon and an address. bindData
 * accepts only attachment type 33 with location data and shows the empty view for anything else.
 * It loads the icon at a 50dp size through ImageUrlBuilder and ImageLoader2, then forwards taps to
 * the host's onAttachmentClickListener. In mode 1 a remove button is shown.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.fanzhou.widget.CircleImageView;

import app.core.base.util.ViewFinder;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;
import app.common.util.DensityUtils;

public class AttachmentViewMapLocation extends AttachmentView {

    /**
     * Passed together with the remove button to the base class's setupRemoveView.
     */
    public ViewGroup containerView;
    public LayoutInflater inflater;
    public CircleImageView iconView;
    public TextView contentView;
    public TextView titleView;
    public ImageView removeButton;
    public Context context;

    public AttachmentViewMapLocation(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The layout is inflated straight into this view with attachToRoot set to true, so all
        // child ids can be found from this.
        inflater.inflate(R.layout.attachment_view_map_location, this, true);
        bindViews(this);
    }

    private void bindViews(View view) {
        iconView = (CircleImageView) ViewFinder.findView(this, R.id.ivImage);
        titleView = (TextView) ViewFinder.findView(this, R.id.tvTitle);
        contentView = (TextView) ViewFinder.findView(this, R.id.tvContent);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    private void setupClick() {
        // The listener is attached only when the view is clickable, which is why bindData sets
        // that flag first.
        if (isClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so a tap does nothing unless the
                    // host has set one by then.
                    if (onAttachmentClickListener != null) {
                        onAttachmentClickListener.onAttachmentClick(attachment);
                    }
                }
            });
        }

    }

    @Override
    public void bindData() {
        boolean isMapLocation = false;
        
        if (attachment != null && attachment.getAttachmentType() == 33) {
            isMapLocation = true;
        }
        // A missing attachment, a missing location or any type other than 33 all show the empty
        // view and skip the rest of the binding.
        if (attachment == null || attachment.getAtt_map_location() == null || !isMapLocation) {
            showEmptyView();
            return;
        }

        AttMapLocation attMapLocation = attachment.getAtt_map_location();
        if (attMapLocation == null) return;
        String url = attMapLocation.getIconUrl();
        // The icon is requested at 50dp square converted to pixels; on a density-3 screen that is
        // 150 by 150 px.
        url = ImageUrlBuilder.build(url, DensityUtils.dp2px(context, 50.0F), DensityUtils.dp2px(context, 50.0F), 1);
        // ic_resource_default is passed to ImageLoader2 together with the URL as its default image
        // resource.
        int iconres = R.drawable.ic_resource_default;
        ImageLoader2.load(getContext(), url, iconView, iconres);
        contentView.setText(attMapLocation.getAddress());
        setClickable(true);
        setupClick();
        // mode 1 shows the remove button and wires it to removeAttachment. Any other value
        // hides it and clears its listener, so a recycled view keeps no old handler.
        if (mode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        // Called after the button's visibility and listener are set for the current mode.
        setupRemoveView(removeButton, containerView);
    }
}
