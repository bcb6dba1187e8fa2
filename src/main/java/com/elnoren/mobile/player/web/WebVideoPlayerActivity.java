package com.elnoren.mobile.player.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video that a page hands over as "videoListString": the "url" of the JSON object, or
 * of the first item of a JSON array (or of the object's "list").
 */
public class WebVideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String url = firstUrl(getIntent().getStringExtra("videoListString"));
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    /**
     * The url of the first video in the page's JSON, or null when it names none.
     */
    public static String firstUrl(String videoList) {
        if (videoList == null) {
            return null;
        }
        try {
            Object value = videoList.trim().startsWith("[") ? new JSONArray(videoList) : new JSONObject(videoList);
            if (value instanceof JSONObject && ((JSONObject) value).has("list")) {
                value = ((JSONObject) value).getJSONArray("list");
            }
            if (value instanceof JSONArray) {
                value = ((JSONArray) value).optJSONObject(0);
            }
            return value == null ? null : ((JSONObject) value).optString("url", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
