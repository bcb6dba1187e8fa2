/*
 * Hosts a single WebAppViewerFragment that loads the "url" extra from the starting intent. Every
 * web event the fragment reports is passed back into its own handleJsEvent. On recreation the
 * fragment restored by the fragment manager is reused and given the listener again instead of
 * being added twice.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.core.ui.base.BaseActivity;
import app.study.main.web.WebEventListener;


public class SegmentControlActivity extends BaseActivity {
    public WebAppViewerFragment fragment;
    public String url;

    /**
     * Reads the url field, so onCreate must set it before this call.
     */
    private void setupWebFragment() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        // The title is a single space.
        params.setTitle(" ");
        WebAppViewerFragment existing =
                (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
        // A restored fragment keeps its own arguments, so the params built above only reach a
        // newly created fragment.
        fragment = existing != null ? existing : WebAppViewerFragment.newInstance(params);
        // The listener is set on both paths because a restored fragment instance comes without it.
        fragment.setWebEventListener(new WebEventListener() {
            @Override
            public void onEvent(String jsonStr, String eventName) {
                fragment.handleJsEvent(eventName, jsonStr);
            }
        });
        // Added only when the fragment manager does not already hold one restored after recreation.
        if (existing == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment1, fragment).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_rank);
        // Null when the intent has no "url" extra.
        url = getIntent().getStringExtra("url");
        setupWebFragment();
    }
}
