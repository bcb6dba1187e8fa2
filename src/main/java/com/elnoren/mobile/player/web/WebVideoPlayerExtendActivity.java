package com.elnoren.mobile.player.web;

/**
 * The web video player that pages open through the extended protocol; it plays the series of
 * "videoListString" as the web video player does.
 */
public class WebVideoPlayerExtendActivity extends WebVideoPlayerActivity {
}
