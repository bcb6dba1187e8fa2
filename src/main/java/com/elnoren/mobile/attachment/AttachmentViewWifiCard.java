/*
 * Shows a clock-in card attachment with a fixed logo drawable, a title and an optional subtitle.
 * The constructor inflates the layout and finds the child views. bindData fills them from the
 * attachment's clock-in data and sets the title size once it is laid out. It also wires the remove
 * button and a card-wide click that calls the parent's listener only when one is set. Only a
 * missing attachment or missing clock-in data leads to the empty view; the attachment type is not
 * checked.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.fanzhou.widget.CircleImageView;

import app.common.util.StringUtils2;

public class AttachmentViewWifiCard extends AttachmentView {
    public View cardView;
    public CircleImageView logo;
    public TextView title;
    public TextView subtitle;
    public ImageView removeButton;
    public ViewGroup container;

    public AttachmentViewWifiCard(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_wifi_card, this, true);
        cardView = findViewById(R.id.wifi_card);
        logo = (CircleImageView) findViewById(R.id.iv_logo);
        title = (TextView) findViewById(R.id.tv_title);
        subtitle = (TextView) findViewById(R.id.tv_subtitle);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.llContainer);
    }

    /**
     * Static accessor that the posted Runnable uses to reach this card's title view.
     */
    public static TextView getTitleView(AttachmentViewWifiCard card) {
        return card.title;
    }

    @Override
    public void bindData() {
        if (attachment == null || attachment.getAtt_ClockIn() == null) {
            showEmptyView();
            return;
        }
        AttWifiCard data = attachment.getAtt_ClockIn();
        logo.setImageResource(R.drawable.ic_att_wifi_card);
        title.setText(data.getTitle());
        // Blank subject content hides the subtitle. Otherwise the subtitle is shown with that
        // text.
        if (StringUtils2.isBlank(data.getSubjectContent())) {
            subtitle.setVisibility(GONE);
        } else {
            subtitle.setText(data.getSubjectContent());
            subtitle.setVisibility(VISIBLE);
        }
        title.setVisibility(VISIBLE);
        // 标题单行时使用大号字体
        cardView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue, not inline, because getLineCount returns 0
                // until the title has a layout. One line gets 16sp, and any other count, including
                // 0, gets 14sp.
                int mTitleLinecount = getTitleView(AttachmentViewWifiCard.this).getLineCount();
                if (mTitleLinecount == 1) {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(16);
                } else {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(14);
                }
            }
        });
        // Mode 1 shows the remove button wired to removeAttachment. Other modes hide it and clear
        // its listener.
        if (mode == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        setupRemoveView(removeButton, container);

        setupClickListener();
    }


    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when no attachment click listener has been set.
                if (onAttachmentClickListener != null) {
                    onAttachmentClickListener.onAttachmentClick(attachment);
                }
            }
        });
    }

}
