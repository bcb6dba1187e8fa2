/*
 * Splits the screen evenly between a VideoView with a media controller and a single-choice episode
 * list. It then parses the JSON extra into the series field and an optional VideoSeriesInfo. The
 * list shows episode names and a tapped row calls play, which checks that row and streams its
 * episode. read must fill series before the adapter is built, because the names are copied from it
 * only once.
 */
package com.elnoren.mobile.player.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video series that a page hands over as "videoListString": the series (its title and
 * the tapped episode, playPosition) with its episodes in "list", or the episodes alone as an
 * array. It plays the tapped episode and lists the series below it; a tapped row plays that one.
 */
public class WebVideoPlayerActivity extends Activity {
    public VideoView videoView;
    public ListView seriesList;
    /**
     * Starts empty, so a missing or unreadable extra gives an empty list and play does nothing.
     */
    public List<VideoSeriesItem> series = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        // Height 0 with weight 1 on both children gives each of them half the screen.
        layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        seriesList = new ListView(this);
        seriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        layout.addView(seriesList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        VideoSeriesInfo info = read(getIntent().getStringExtra("videoListString"));
        List<String> names = new ArrayList<>();
        for (VideoSeriesItem item : series) {
            names.add(item.getVideoName());
        }
        seriesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        seriesList.setOnItemClickListener((parent, view, position, id) -> play(position));
        if (info != null && info.getTitle() != null) {
            setTitle(info.getTitle());
        }
        // Without series info the first episode plays; play ignores a playPosition outside the
        // list.
        play(info == null ? 0 : info.getPlayPosition());
    }

    /** Plays the episode at position: its address, else its transcoded one. */
    public void play(int position) {
        // Guards against a playPosition past the end of the list and against an empty series.
        if (position < 0 || position >= series.size()) {
            return;
        }
        VideoSeriesItem item = series.get(position);
        seriesList.setItemChecked(position, true);
        // A null or empty video address falls back to the m3u8 address.
        videoView.setVideoURI(Uri.parse(TextUtils.isEmpty(item.getVideoUrl()) ? item.getM3u8Url() : item.getVideoUrl()));
        videoView.start();
    }

    /** Reads the episodes into series; the series itself, or null when the page sent only episodes. */
    private VideoSeriesInfo read(String videoList) {
        if (videoList == null) {
            return null;
        }
        try {
            // A leading bracket after trimming marks a bare episode array; anything else is parsed
            // as an object whose list key holds the episodes. Example: an array of two episodes
            // fills series with two items and returns null, while an object with title and list
            // fills series from list and also returns the parsed info.
            boolean episodesOnly = videoList.trim().startsWith("[");
            JSONArray list = episodesOnly ? new JSONArray(videoList) : new JSONObject(videoList).optJSONArray("list");
            // optJSONArray returns null when the object has no list array, which leaves series as
            // it was.
            if (list != null) {
                series = JsonParser.getInstance().fromJson(list.toString(), new TypeToken<List<VideoSeriesItem>>() {
                }.getType());
            }
            // The object form is parsed a second time, as a whole, into VideoSeriesInfo.
            return episodesOnly ? null : JsonParser.getInstance().fromJson(videoList, VideoSeriesInfo.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
