/*
 * Stand-in for the share SDK's share action (com.umeng.socialize), which can't be had here: it hands
 * the link to the system's share sheet and tells the listener it started and was done.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        // The platform is not used to pick the target app; the SDK shares straight to that
        // platform.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, web.toUrl());
        activity.startActivity(Intent.createChooser(intent, web.getTitle()));
        // Called as soon as the chooser opens, whether or not anything is shared.
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
