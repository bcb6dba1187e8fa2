/*
 * Hosts ResourceFragment across the whole content area and passes it, under "url", the folder
 * address for id 0, so the fragment loads that folder's listing.
 */
package com.elnoren.mobile.resource.market;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;

import app.net.ApiUrls;
import e.g.t.r1.y0.ResourceFragment;

/**
 * The resource market: the resources that can be subscribed, from the market's top folder (id 0).
 */
public class ResourceMarketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.resource_market);
        // Only on a first start; on recreation the restored fragment is kept instead of a second
        // one being added.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.getFolderUrl(this, 0L));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ResourceFragment.newInstance(args))
                    .commit();
        }
    }
}
