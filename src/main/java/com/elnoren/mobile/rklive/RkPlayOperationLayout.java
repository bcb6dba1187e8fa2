/*
 * Horizontal bar built in code. It holds back and, after a title that takes the spare width, the
 * play, share, swap, full-screen, video and chat buttons, each click going to the listener if one
 * is set. Play and the two toggles keep their own state: play in the playing field and its icon,
 * the toggles in their views' selected flag. The visibility setters hide buttons with GONE, so the
 * title widens, and return the bar for chaining. setPlaying syncs the play state from outside
 * without telling the listener.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The control bar over the live class's document: back, the title, play and pause, share,
 * swap of document and video, full screen, and the switches of the video window and the chat.
 * Each setter returns the bar so that they can be chained.
 */
public class RkPlayOperationLayout extends LinearLayout {

    /** What the bar's buttons ask of the screen. */
    public interface OperationListener {
        void onVideoFocusChanged(boolean hasFocus);

        void onPlayStateChanged(boolean isPlaying);

        void onVideoVisibilityChanged(boolean isVisible);

        void onChatVisibilityChanged(boolean isVisible);

        void onChatInput(String content);

        void onExitRequested();

        void onForwardRequested();

        /** The full screen button: the screen turns. */
        void onPanelClosed();

        void onViewSwapRequested();
    }

    private final TextView titleView;
    private final ImageView playButton;
    private final ImageView shareButton;
    private final ImageView switchButton;
    private final ImageView fullScreenButton;
    private final ImageView videoToggle;
    private final ImageView chatToggle;
    private OperationListener listener;
    /**
     * Mirrors the play button's icon; it only changes through setPlaying.
     */
    private boolean playing;

    public RkPlayOperationLayout(Context context) {
        this(context, null);
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The back button is not kept in a field, so no setter can hide it; only
        // setControlsVisible hides it, along with the whole bar.
        addButton(android.R.drawable.ic_menu_revert).setOnClickListener(v -> {
            if (listener != null) listener.onExitRequested();
        });
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1: the title takes whatever width the visible buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playButton = addButton(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> {
            // The state flips before the listener is told, so the listener receives the new state.
            // For example, if paused, a tap shows the pause icon and then calls
            // onPlayStateChanged(true).
            setPlaying(!playing);
            if (listener != null) listener.onPlayStateChanged(playing);
        });
        shareButton = addButton(android.R.drawable.ic_menu_share);
        shareButton.setOnClickListener(v -> {
            if (listener != null) listener.onForwardRequested();
        });
        switchButton = addButton(android.R.drawable.ic_menu_rotate);
        switchButton.setOnClickListener(v -> {
            if (listener != null) listener.onViewSwapRequested();
        });
        fullScreenButton = addButton(android.R.drawable.ic_menu_crop);
        fullScreenButton.setOnClickListener(v -> {
            if (listener != null) listener.onPanelClosed();
        });
        videoToggle = addButton(android.R.drawable.ic_menu_camera);
        videoToggle.setOnClickListener(v -> {
            // Selected means switched off: the listener gets the negation. The first tap selects
            // the view and reports false, meaning hidden; the next tap reports true.
            v.setSelected(!v.isSelected());
            if (listener != null) listener.onVideoVisibilityChanged(!v.isSelected());
        });
        chatToggle = addButton(android.R.drawable.ic_menu_edit);
        chatToggle.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (listener != null) listener.onChatVisibilityChanged(!v.isSelected());
        });
    }

    private ImageView addButton(int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        addView(button);
        return button;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public RkPlayOperationLayout setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Updates state and icon without calling the listener, so the screen can sync the bar from the
     * player without a callback loop. It returns void, unlike the chained setters.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public RkPlayOperationLayout setPlayVisible(boolean visible) {
        return show(playButton, visible);
    }

    public RkPlayOperationLayout setShareVisible(boolean visible) {
        return show(shareButton, visible);
    }

    public RkPlayOperationLayout setSwitchVisible(boolean visible) {
        return show(switchButton, visible);
    }

    public RkPlayOperationLayout setFullScreenVisible(boolean visible) {
        return show(fullScreenButton, visible);
    }

    public RkPlayOperationLayout setVideoToggleVisible(boolean visible) {
        return show(videoToggle, visible);
    }

    public RkPlayOperationLayout setChatToggleVisible(boolean visible) {
        return show(chatToggle, visible);
    }

    /** Shows or hides the whole bar. */
    public RkPlayOperationLayout setControlsVisible(boolean visible) {
        // Applies to the bar itself, so every button and the title go at once.
        return show(this, visible);
    }

    private RkPlayOperationLayout show(View view, boolean visible) {
        // GONE rather than INVISIBLE, so hidden buttons take no room and the title widens.
        view.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }
}
