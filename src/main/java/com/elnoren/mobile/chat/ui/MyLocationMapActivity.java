/*
 * Builds a list-based place picker. It registers a callback with LocationUtils, starts locating,
 * and fills places from the result; places also backs the list adapter. A tap wraps the chosen
 * text in an AttMapLocation inside an Attachment and returns it as the only item of an ArrayList.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.sign.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ui.base.BaseActivity;

/**
 * Chooses a place to send. The map SDK can't be had here, so no map is drawn: the screen locates the device once
 * (LocationUtils) and lists its address (its coordinates when no address is known) and the places nearby; a tap hands
 * back "attachmentList" with that place (attachment type 33).
 */
public class MyLocationMapActivity extends BaseActivity {
    public TextView stateView;
    public ListView listView;
    private final List<String> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        root.addView(stateView);
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, places));
        listView.setOnItemClickListener((parent, view, position, id) -> choose(places.get(position)));
        root.addView(listView);
        setContentView(root);
        LocationUtils locationUtils = LocationUtils.getInstance(this);
        // The callback is registered with this activity as its owner, and isSingleShot returning
        // true asks LocationUtils for one fix only.
        locationUtils.addCallback(this, new LocationUtils.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                // Without an address, the first entry is "latitude,longitude", so 30.5 and 114.3
                // give "30.5,114.3"; the names of nearby places follow it.
                places.add(TextUtils.isEmpty(location.getAddrStr())
                        ? location.getLatitude() + "," + location.getLongitude() : location.getAddrStr());
                for (Poi poi : location.getPoiList()) {
                    places.add(poi.getName());
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onLocationFailed(BDLocation error) {
                // A failed fix only changes the state text, and the list stays empty.
                stateView.setText(R.string.public_permission_get_location_failed);
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }
        });
        locationUtils.startLocation();
    }

    private void choose(String place) {
        AttMapLocation location = new AttMapLocation();
        // Only the address is set, so the icon address stays null.
        location.setAddress(place);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(location);
        // The result is wrapped in a one-item ArrayList because putParcelableArrayListExtra takes
        // an ArrayList.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attachmentList",
                new ArrayList<>(Collections.singletonList(attachment))));
        finish();
    }
}
