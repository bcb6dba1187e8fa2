/*
 * Adds a "more" button and a settings dialog to ExtendVideoPlayer, and adjusts the controls
 * between inline and fullscreen modes. Inline mode shows the more button and hides the landscape
 * danmaku switch and screenshots. Fullscreen mode hides the more button, enables screenshots and
 * shows either the setting button or the speed button. It also hands the danmaku data, the
 * playback position and the show or hide state to the new player's controller. The dialog is built
 * once, on first use, and then reused; its callbacks change the speed or clarity, or load a chosen
 * video.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import app.player.common.dialog.SettingDialog;

import java.util.ArrayList;
import java.util.List;

public class AttachmentVideoPlayer extends ExtendVideoPlayer {

    public ImageView moreButton;
    public SettingDialog settingDialog;
    /**
     * Read on the inline player when fullscreen starts, and applied to the fullscreen copy's
     * landscape danmaku switch.
     */
    public boolean danmuLandSwitchShow = true;

    public class MoreButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reacts only when the clicked view is this player's own more button.
            if (v == moreButton) {
                showSettingDialog();
            }
        }
    }

    public AttachmentVideoPlayer(Context context) {
        super(context);
    }

    public AttachmentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentVideoPlayer(Context context, Boolean useSurfaceView) {
        super(context, useSurfaceView);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // findViewById returns null if the layout has no ivMore, and the next line would then
        // throw.
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(new MoreButtonClickListener());
    }

    @Override
    public void resolveNormalVideoShow(View oldView, ViewGroup viewGroup, ABSVideoPlayer fullscreenPlayer) {
        super.resolveNormalVideoShow(oldView, viewGroup, fullscreenPlayer);
        moreButton.setVisibility(VISIBLE);
        danmuLandSwitch.setVisibility(GONE);
        setShotscreenEnable(false);
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean isNeedShowSetting, boolean changerRule) {
        // The cast needs super to return an AttachmentVideoPlayer; a different subclass would
        // throw ClassCastException.
        AttachmentVideoPlayer attachmentVideoPlayer = (AttachmentVideoPlayer) super
                .startWindowFullscreen(context, isNeedShowSetting, changerRule);
        if (attachmentVideoPlayer != null) {
            attachmentVideoPlayer.setShotscreenEnable(true);
            // The fullscreen copy mirrors the inline player's send-button visibility.
            attachmentVideoPlayer.danmuSendButton.setVisibility(this.danmuSendButton.getVisibility());
            attachmentVideoPlayer.moreButton.setVisibility(GONE);

            // In setting mode the setting button replaces the speed controls. speedTextView is
            // hidden if it exists; otherwise speedLayout is hidden.
            if (isSettingMode()) {
                attachmentVideoPlayer.settingButton.setVisibility(VISIBLE);
                if (attachmentVideoPlayer.speedTextView != null) {
                    attachmentVideoPlayer.speedTextView.setVisibility(GONE);
                } else if (attachmentVideoPlayer.speedLayout != null) {
                    attachmentVideoPlayer.speedLayout.setVisibility(GONE);
                }
            } else {
                attachmentVideoPlayer.speedButton.setVisibility(VISIBLE);
            }

            attachmentVideoPlayer.danmuLandSwitch.setVisibility(danmuLandSwitchShow ? VISIBLE : GONE);

            attachmentVideoPlayer.getShotScreenButton().setVisibility(VISIBLE);

            // Forced to true, so the block below always runs.
            attachmentVideoPlayer.danmuEnabled = true;
            attachmentVideoPlayer.danmuShowing = this.danmuShowing;
            if (attachmentVideoPlayer.danmuEnabled) {
                attachmentVideoPlayer.setDanmuState(attachmentVideoPlayer.danmuEnabled, attachmentVideoPlayer.danmuShowing);
                // The current position is written into the inline controller's data object before
                // that same object is passed to prepare. seekTo then moves the new controller to
                // the same point.
                if (this.danmuController.getDanmuData() != null) {
                    this.danmuController.getDanmuData().setPosition(this.getCurrentPositionWhenPlaying());
                }
                attachmentVideoPlayer.danmuController.prepare(this.getContext(), this.danmuController.getDanmuData());
                attachmentVideoPlayer.danmuController.seekTo(getCurrentPositionWhenPlaying());
                // This applies the show or hide state to the fullscreen player's controller.
                if (this.danmuShowing) {
                    attachmentVideoPlayer.danmuController.show();
                } else {
                    attachmentVideoPlayer.danmuController.hide();
                }

            }
        }
        return attachmentVideoPlayer;
    }

    public void switchToAttachmentLayout() {
        // INVISIBLE rather than GONE, so the top and bottom bars keep their layout space while the
        // attachment layout shows.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        attachmentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_attachment_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_attachement_bottom;
    }


    private void showSettingDialog() {
        // The clarity list, currentClarity and the video list are captured only here, at first
        // creation. Later changes to videoItem are not reflected in a reused dialog.
        if (settingDialog == null) {
            settingDialog = new SettingDialog(getContext(),
                    R.style.settingDialog);
            List<ClarityItem> clarityList = new ArrayList<>();
            // Any missing link in the address chain falls back to an empty list.
            if (videoItem != null && videoItem.getAddress() != null && videoItem.getAddress().getCarityList() != null) {
                clarityList = videoItem.getAddress().getCarityList();
            }
            settingDialog.setClarityList(clarityList, currentClarity);
            settingDialog.setVideoList(getVideoList());
            settingDialog.setOnSettingSelectListener(new SettingDialog.OnSettingSelectListener() {
                @Override
                public void onSpeedSelected(SpeedItem speedItem) {
                    if (speedItem == null) return;
                    setSpeed(speedItem.getSpeed(), true);
                }

                @Override
                public void onClaritySelected(ClarityItem clarityItem) {
                    if (clarityItem == null) return;
                    switchClarity(clarityItem);
                }

                @Override
                public void onVideoSelected(VideoItem item) {
                    if (item == null) return;
                    // Loads the chosen item with the current cache settings and uses its name as
                    // the title.
                    setUp(item, cacheWithPlay, cachePath, item.getName());
                }
            });
        }
        // Prevents a second show() while the dialog is already open.
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }
    }

    public List<VideoItem> getVideoList() {
        // Always a one-element list with the current item; if videoItem is null, that element is
        // null.
        List<VideoItem> videoList = new ArrayList<>();
        videoList.add(videoItem);
        return videoList;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public void setDanmuLandSwitchShow(boolean danmuLandSwitchShow) {
        this.danmuLandSwitchShow = danmuLandSwitchShow;
    }

}
