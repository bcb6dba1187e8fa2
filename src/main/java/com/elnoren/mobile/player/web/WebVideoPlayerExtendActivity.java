package com.elnoren.mobile.player.web;

/**
 * The web video player that pages open through the extended protocol; it plays the first video of
 * "videoListString" as the web video player does.
 */
public class WebVideoPlayerExtendActivity extends WebVideoPlayerActivity {
}
