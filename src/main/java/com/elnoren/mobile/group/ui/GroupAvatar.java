/*
 * Shows a group's picture through ImageLoader2, either from one URL or from the first entry of a
 * list of photo URLs.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.List;

import app.common.util.ImageLoader2;

/**
 * The picture of a group: its logo, or else the photo of its first member.
 */
public class GroupAvatar extends AppCompatImageView {

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        ImageLoader2.load(getContext(), url, this);
    }

    public void setImage(List<String> photos) {
        // A null or empty list passes a null URL to the loader.
        setImage(photos == null || photos.isEmpty() ? null : photos.get(0));
    }
}
