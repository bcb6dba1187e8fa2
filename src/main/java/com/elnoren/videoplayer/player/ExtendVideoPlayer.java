/*
 * Builds the control bars on top of ABSVideoPlayer and wires each button to the player. init
 * inflates the frame and the subclass's bar layouts, looks up the views, attaches listeners and
 * creates a DanmuController with empty data. setUp chooses the url from a VideoItem, and
 * switchClarity replays another url from the current position. setDanmuState keeps the danmaku
 * view, its switch and the send button in step. cloneParams carries the video, the clarity and the
 * title over to another player instance.
 */
package com.elnoren.videoplayer.player;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.danmu.DanmuController;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.io.File;
import java.util.List;

import app.common.util.ImageLoader2;

/**
 * The player with its controls: the top bar (back, title, danmaku switch, screenshot, settings,
 * speed) and the bottom bar (play, send a danmaku, full screen) from the layouts the player names,
 * the danmaku over the video, and the video's clarities.
 */
public abstract class ExtendVideoPlayer extends ABSVideoPlayer {
    /**
     * The speeds the speed button cycles through, in rising order; the search in the speed
     * listener depends on that order.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};

    public ViewGroup topLayout;
    public ViewGroup bottomLayout;
    public ViewGroup attachmentLayout;
    public TextView titleTextView;
    public ImageView startButton;
    public View settingButton;
    public View speedButton;
    public TextView speedTextView;
    public View speedLayout;
    public View danmuLandSwitch;
    public View danmuSendButton;
    public View shotScreenButton;
    public DanmuController danmuController;
    public boolean danmuEnabled;
    public boolean danmuShowing;
    public VideoItem videoItem;
    public ClarityItem currentClarity;

    public ExtendVideoPlayer(Context context) {
        super(context);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendVideoPlayer(Context context, Boolean useSurfaceView) {
        super(context, useSurfaceView);
    }

    /** The layout of the top bar. */
    public abstract int getTopViewId();

    /** The layout of the bottom bar in portrait. */
    public abstract int getBottomPortViewId();

    @Override
    public void init(Context context) {
        super.init(context);
        inflate(context, R.layout.video_layout_extend, this);
        topLayout = findViewById(R.id.layout_top);
        // topLayout must be looked up before the top bar can be inflated into it; the same holds
        // for the bottom bar below.
        inflate(context, getTopViewId(), topLayout);
        bottomLayout = findViewById(R.id.layout_bottom);
        inflate(context, getBottomPortViewId(), bottomLayout);
        attachmentLayout = findViewById(R.id.layout_attachment);
        // These lookups come after both inflations, so views from the bar layouts are found as
        // well.
        titleTextView = findViewById(R.id.video_title);
        startButton = findViewById(R.id.video_start);
        settingButton = findViewById(R.id.video_setting);
        speedTextView = findViewById(R.id.video_speed);
        speedButton = speedTextView;
        speedLayout = findViewById(R.id.video_speed_layout);
        danmuLandSwitch = findViewById(R.id.danmu_land_switch);
        danmuSendButton = findViewById(R.id.danmu_send);
        shotScreenButton = findViewById(R.id.video_shot_screen);
        danmuController = new DanmuController(findViewById(R.id.danmaku_view));
        // Starts with empty danmaku data, so a comment can be sent before any other data is
        // prepared.
        danmuController.prepare(context, null);

        startButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.video_fullscreen).setOnClickListener(v -> {
            // With no normalPlayer set, the button opens full screen; otherwise it calls
            // backFromFull.
            if (normalPlayer == null) {
                startWindowFullscreen(getContext(), settingMode, true);
            } else {
                backFromFull();
            }
        });
        findViewById(R.id.video_back).setOnClickListener(v -> backFromFull());
        speedButton.setOnClickListener(v -> {
            // Picks the first speed above the current one and wraps to the start after the last.
            // At 1.25 the loop stops at index 2, giving 1.5. At 2 it runs to 4, and 4 % 4 gives 1.
            // A speed below 1, such as 0.8, stops at 0 and gives 1.
            int next = 0;
            while (next < SPEEDS.length && SPEEDS[next] <= speed) {
                next++;
            }
            setSpeed(SPEEDS[next % SPEEDS.length], true);
        });
        // Flips only whether danmaku show; whether they are enabled stays as it was.
        danmuLandSwitch.setOnClickListener(v -> setDanmuState(danmuEnabled, !danmuShowing));
        shotScreenButton.setOnClickListener(v -> saveShotScreen());
        danmuSendButton.setOnClickListener(v -> showDanmuInput());
    }

    /** Asks for a comment and shows it where the video stands. */
    private void showDanmuInput() {
        EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(R.string.comment_send, (dialog, which) -> {
                    // An empty entry sends nothing, and the position is read when the button is
                    // pressed, not when the dialog opened.
                    if (!TextUtils.isEmpty(input.getText())) {
                        danmuController.send(input.getText().toString(), getCurrentPositionWhenPlaying());
                    }
                })
                .show();
    }

    /** Sets the video and its first clarity, if it has clarities, and names it title. */
    public boolean setUp(VideoItem item, boolean cacheWithPlay, File cachePath, String title) {
        videoItem = item;
        List<ClarityItem> clarities = item.getAddress().getCarityList();
        // Without clarities, currentClarity is null and the Address url plays; otherwise the first
        // clarity plays.
        currentClarity = clarities == null || clarities.isEmpty() ? null : clarities.get(0);
        titleTextView.setText(title);
        return setUp(currentClarity == null ? item.getAddress().getUrl() : currentClarity.getUrl(),
                cacheWithPlay, cachePath, title);
    }

    /** Plays the clarity from where the video stands. */
    public void switchClarity(ClarityItem clarityItem) {
        // The position is read before the url changes, so the new clarity resumes where the old
        // one stood.
        long position = getCurrentPositionWhenPlaying();
        currentClarity = clarityItem;
        url = clarityItem.getUrl();
        startPlay(position);
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        super.setSpeed(speed, soundTouch);
        // The label shows the float as Java prints it, so 1.5 reads "1.5x" and 1 reads "1.0x".
        speedTextView.setText(speed + "x");
    }

    /** Whether danmaku may show, and whether they show now; comments are sent while they show. */
    public void setDanmuState(boolean enabled, boolean showing) {
        danmuEnabled = enabled;
        danmuShowing = showing;
        // The switch follows showing even when danmaku are disabled, while the view and the send
        // button appear only when both flags are true.
        danmuLandSwitch.setSelected(showing);
        if (enabled && showing) {
            danmuController.show();
        } else {
            danmuController.hide();
        }
        danmuSendButton.setVisibility(enabled && showing ? VISIBLE : GONE);
    }

    public void setShotscreenEnable(boolean enable) {
        shotScreenButton.setEnabled(enable);
    }

    public View getShotScreenButton() {
        return shotScreenButton;
    }

    /** Saves the picture on screen to the app's pictures folder. */
    private void saveShotScreen() {
        // With no texture view, no frame, or no folder from external storage, nothing is saved.
        Bitmap frame = textureView == null ? null : textureView.getBitmap();
        File folder = getContext().getExternalFilesDir("Pictures");
        if (frame != null && folder != null) {
            // Named shot_ plus the current time in milliseconds, so shots taken in different
            // milliseconds do not overwrite each other.
            ImageLoader2.saveBitmap(frame, new File(folder, "shot_" + System.currentTimeMillis() + ".jpg").getPath());
        }
    }

    @Override
    protected void onPlayStateChanged() {
        startButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void cloneParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        // Both players must be ExtendVideoPlayer, or these casts throw ClassCastException.
        ExtendVideoPlayer source = (ExtendVideoPlayer) from;
        ExtendVideoPlayer target = (ExtendVideoPlayer) to;
        target.videoItem = source.videoItem;
        target.currentClarity = source.currentClarity;
        // The title label belongs to this class, so it is copied here before the base class copies
        // its own fields.
        target.titleTextView.setText(source.title);
        super.cloneParams(from, to);
    }
}
