package com.elnoren.video.player;

import com.elnoren.mobile.player.web.WebVideoPlayerActivity;

/**
 * The course video player; it plays the series of "videoListString" as the web video player
 * does.
 */
public class SsvideoPlayerActivity extends WebVideoPlayerActivity {
}
