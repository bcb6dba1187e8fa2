/*
 * Shows an attachment of type 20 as a card with a person's picture and name. The three
 * constructors chain into the last one. That one inflates the layout and looks up the child views,
 * so they exist before bindData uses them. bindData reads the attachment and mode held by
 * AttachmentView and fills the views. It then lets updateRemoveButton show or hide the remove
 * control and sends clicks on the whole card to the parent's click listener.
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
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.ImageLoader2;

/**
 * 个人信息资料类型
 */
public class AttachmentViewUserInfo extends AttachmentView {

    public ViewGroup contentContainer;
    public RoundedImageView image;
    public TextView title;
    public ImageView tag;
    public View removeView;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_userinfo, this, true);
        image = (RoundedImageView) findViewById(R.id.ivImage);
        title = (TextView) findViewById(R.id.tvTitle);
        tag = (ImageView) findViewById(R.id.ivTag);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    public AttachmentViewUserInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void bindData() {
        // 20: 个人信息类型
        if (this.attachment == null || this.attachment.getAtt_user() == null || this.attachment.getAttachmentType() != 20) {
            // A missing attachment, a missing user or a type other than 20 each ends the bind here
            // with the empty view.
            showEmptyView();
            return;
        }
        UserForwordInfo userInfo = this.attachment.getAtt_user();
        String iconUrl = userInfo.getPic();
        String userTitle = userInfo.getName();
        // A null picture URL shows the default head drawable. Any non-null URL, even an empty one,
        // goes to ImageLoader2 with that drawable as its fallback.
        if (iconUrl == null)
            image.setImageResource(R.drawable.ic_group_head_item);
        else {
            ImageLoader2.load(getContext(), iconUrl, image, R.drawable.ic_group_head_item);
            image.setVisibility(VISIBLE);
        }
        // Only null hides the title. An empty name keeps the title visible with no text.
        if (userTitle == null) {
            title.setVisibility(GONE);
        } else {
            title.setText(userTitle);
            title.setVisibility(VISIBLE);
        }

        updateRemoveButton();
        setupRemoveView(removeView, contentContainer);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check: a click before a listener is set throws.
                onAttachmentClickListener.onAttachmentClick(attachment);
            }
        });
    }

    /**
     * Mode 1 shows the remove control and wires it to removeAttachment. Any other mode hides it
     * and clears a listener left by an earlier bind.
     */
    private void updateRemoveButton() {
        if (mode == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
    }
}
