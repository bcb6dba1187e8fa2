/*
 * Inflates the home page's top bar into itself and forwards taps on search, courses, micro apps
 * and the school service entry to one OnHomeHeaderClickListener. The service entry is driven by a
 * MicroConfig.WeiServer. loadData takes it from HomePageConfigManager's cached config, and
 * setWeiServer shows or hides the entry and remembers the server so a later tap can pass it on.
 * Taps do nothing until a listener is set.
 */
package com.elnoren.mobile.study.home.homepage.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.config.HomePageConfigManager;

/**
 * The top of the home page: search, courses, micro apps and the school's own service entry.
 */
public class HomePageHeader extends LinearLayout implements View.OnClickListener {

    public interface OnHomeHeaderClickListener {
        void onCourseClick();

        void onMicroAppClick();

        void onSearchClick();

        void onWeiServerClick(MicroConfig.WeiServer server);
    }

    private final TextView searchView;
    private final TextView weiServerView;
    private MicroConfig.WeiServer weiServer;
    private OnHomeHeaderClickListener listener;

    public HomePageHeader(Context context) {
        super(context);
        // Attaching to root puts the layout's views under this LinearLayout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_home_page_header, this, true);
        searchView = findViewById(R.id.tv_search);
        weiServerView = findViewById(R.id.tv_wei_server);
        searchView.setOnClickListener(this);
        weiServerView.setOnClickListener(this);
        findViewById(R.id.tv_course).setOnClickListener(this);
        findViewById(R.id.tv_micro_app).setOnClickListener(this);
    }

    public void setOnHomeHeaderClickListener(OnHomeHeaderClickListener listener) {
        this.listener = listener;
    }

    /** Shows what was kept of the school's configuration until a fresh one arrives. */
    public void loadData() {
        MicroConfig config = HomePageConfigManager.getInstance().getCachedMicroConfig();
        // With no cached config the server is null, so the service entry is hidden.
        setWeiServer(config == null ? null : config.getWeiSever());
    }

    public void setWeiServer(MicroConfig.WeiServer server) {
        // The server is stored alongside the shown title, so a tap always passes the server whose
        // title is on screen.
        weiServer = server;
        // GONE removes the entry from the layout, so the other entries close the gap.
        weiServerView.setVisibility(server == null ? GONE : VISIBLE);
        if (server != null) {
            weiServerView.setText(server.getTitle());
        }
    }

    public void setSearchVisible(boolean visible) {
        searchView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps before setOnHomeHeaderClickListener, or after it was set to null, are ignored.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_search) {
            listener.onSearchClick();
        } else if (v.getId() == R.id.tv_course) {
            listener.onCourseClick();
        } else if (v.getId() == R.id.tv_micro_app) {
            listener.onMicroAppClick();
        } else if (v.getId() == R.id.tv_wei_server && weiServer != null) {
            listener.onWeiServerClick(weiServer);
        }
    }
}
