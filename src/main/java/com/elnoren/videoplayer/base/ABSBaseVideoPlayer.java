/*
 * Every constructor calls init, which subclasses override to build their views. So init runs
 * before subclass field initializers and must not rely on them. startWindowFullscreen makes a
 * second instance of the same runtime class, adds it over the activity's content, and hands it the
 * playback through cloneParams. backFromFull on that copy calls resolveNormalVideoShow on the
 * original, which takes the playback back and removes the copy.
 */
package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The base of the video players: a view that builds itself in {@link #init}, and that a copy of
 * itself shows over the whole screen until the viewer comes back.
 */
public abstract class ABSBaseVideoPlayer extends FrameLayout {
    /** Draws on a SurfaceView instead of a TextureView. */
    public boolean useSurfaceView;
    /** Settings are picked through the settings button rather than the speed button. */
    public boolean settingMode;
    /** For a full-screen copy, the player it stands for; else null. */
    public ABSBaseVideoPlayer normalPlayer;

    public ABSBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * useSurfaceView is set before init so init can choose the drawing view; the other
     * constructors leave it false.
     */
    public ABSBaseVideoPlayer(Context context, Boolean useSurfaceView) {
        super(context);
        this.useSurfaceView = useSurfaceView;
        init(context);
    }

    /** Builds the player's views. */
    public void init(Context context) {
    }

    public boolean isSettingMode() {
        return settingMode;
    }

    /** Hands what this player plays over to another. */
    protected void cloneParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
    }

    /**
     * Shows a copy of this player over the activity's whole screen, turned to landscape when
     * changerRule; it plays on where this one stands. Null when the copy can't be made.
     */
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean isNeedShowSetting, boolean changerRule) {
        // The context must be an Activity. The runtime class must also have a public (Context,
        // Boolean) constructor, or no copy is made.
        Activity activity = (Activity) context;
        ABSBaseVideoPlayer fullscreen;
        try {
            fullscreen = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, useSurfaceView);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        // settingMode is set on both players, so the original still holds the choice after the
        // viewer comes back.
        settingMode = isNeedShowSetting;
        fullscreen.settingMode = isNeedShowSetting;
        fullscreen.normalPlayer = this;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(fullscreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (changerRule) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        cloneParams(this, fullscreen);
        return fullscreen;
    }

    /** Back from the whole screen: the copy oldView leaves viewGroup and this player plays on. */
    public void resolveNormalVideoShow(View oldView, ViewGroup viewGroup, ABSVideoPlayer fullscreenPlayer) {
        // The hand-back must come before removeView. Removing the copy detaches it, and
        // ABSVideoPlayer releases its player on detach; by then that player is null, because
        // cloneParams has moved it here. The orientation then returns to unspecified, even if the
        // copy never turned to landscape.
        cloneParams(fullscreenPlayer, this);
        viewGroup.removeView(oldView);
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** For a full-screen copy: closes it and goes back to its player. */
    public void backFromFull() {
        // A non-null normalPlayer marks a full-screen copy; on the original this does nothing.
        if (normalPlayer != null) {
            normalPlayer.resolveNormalVideoShow(this, (ViewGroup) getParent(), (ABSVideoPlayer) this);
        }
    }
}
