/*
 * Shows the details of an activity loaded from the server and reports back to the caller whether
 * the user chose to take part. onCreate binds the views and sets the title and click listeners. If
 * a network is available, it then starts a thread that fills infoMap through
 * BestLibsApi.requestFields and posts LOAD_SUCCESS or LOAD_FAILED to loadHandler. On success the
 * handler fills the text fields, renders the description as HTML in the WebView and loads the
 * activity image, which is scaled to the screen width and saved to the image cache path. Back,
 * done and a non-guest action tap all leave through finish, which sets the result.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.core.ui.base.BaseActivity;
import common.log.Logger;
import app.common.util.BitmapScaler;
import app.net.ApiUrls;
import app.common.net.api.BestLibsApi;
import common.util.NetworkUtils2;
import app.base.cache.ImageCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.lib.util.BitmapUtils;

import java.util.HashMap;
import app.common.util.StringUtils2;
import app.common.util.DensityUtils;

public class BestBeautifulLibsAbout extends BaseActivity implements View.OnClickListener {

    /****************
     * static fields *
     ****************/
    public static final int RESULT_CODE = 2457;

    /**
     * Key of the boolean extra that finish puts in the result intent, carrying actionClicked.
     */
    public static final String EXTRA_IS_ACTION = "isAction"; // 是否点击参与

    public TextView titleText = null; // 标题文字
    public ImageView doneButton = null; // 结束按钮
    public Button actionButton = null; // 参加按钮
    public LinearLayout aboutContent = null; // 页面内容LinearLayout
    public TextView tipText = null; // 提示信息
    public FrameLayout loadStateContainer = null; // 内容加载状态FrameLayout
    public View waitView = null; // 等待栏

    public ImageView activityImage = null; // 活动大图
    @Deprecated
    public TextView ruleText = null; // 评选规则
    @Deprecated
    public TextView rewardText = null; // 奖励设置
    @Deprecated
    public TextView startDateText = null; // 开始日期
    @Deprecated
    public TextView endDateText = null; // 结束日期
    public WebView contentWebView = null; // 活动详情

    /**
     * Set by onClick just before finish; it becomes true only when a non-guest presses the action
     * button.
     */
    public boolean actionClicked = false; // 是否点击参与

    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = 2;
    /**
     * Written by the loading thread and read afterwards on the main thread by loadHandler and
     * loadActivityImage; each call to loadActivityData replaces it with a new map.
     */
    public HashMap<String, StringBuffer> infoMap = null;

    public ImageLoader imageLoader = ImageLoader2.getInstance();

    /************
     * Activity methods *
     ************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_beautiful_library_about);

        initViews();
        initTitleAndActions();
        loadActivityData();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(EXTRA_IS_ACTION, actionClicked);
        // The result code is RESULT_CODE rather than RESULT_OK, so the caller must compare against
        // this constant before reading EXTRA_IS_ACTION.
        setResult(RESULT_CODE, data);
        super.finish();
        // Called after super.finish so that the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        // Goes through finish instead of super.onBackPressed, so a back press also returns the
        // result with isAction set to the current actionClicked.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                actionClicked = false;
                finish();
                break;
            case R.id.btnAction:
                // For a guest account the tap does nothing, and the screen stays open.
                if (!AccountManager.getInstance().isGuest()) {
                    actionClicked = true;
                    finish();
                }
                break;
        }

    }

    // 加载页面数据
    private void loadActivityData() {

        infoMap = new HashMap<String, StringBuffer>();

        Thread loadThread = new Thread() {

            @Override
            public void run() {
                int result = BestLibsApi.requestFields(ApiUrls.describeUrl, infoMap);
                // A result of 0 maps to LOAD_FAILED and 1 maps to LOAD_SUCCESS; any other value
                // posts nothing, so the wait view stays shown.
                if (result == 0) {
                    loadHandler.obtainMessage(LOAD_FAILED).sendToTarget();
                } else if (result == 1) {
                    loadHandler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                }
            }

        };

        // The thread starts only when a network is available. Without one, the content area is
        // made invisible, the tip gets the no-network message, and the wait view is left as the
        // layout has it.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            aboutContent.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            loadThread.start();
        } else {
            aboutContent.setVisibility(View.INVISIBLE);
            tipText.setText(getString(R.string.message_no_network));
        }

    }

    @SuppressWarnings("deprecation")
    public Handler loadHandler = new Handler() {

        public void handleMessage(Message msg) {

            // 加载结束，设置进度不可视，设置详细介绍可视
            waitView.setVisibility(View.GONE);
            aboutContent.setVisibility(View.VISIBLE);

            if (msg.what == LOAD_FAILED) {

                aboutContent.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("加载失败");

            } else if (msg.what == LOAD_SUCCESS) {

                aboutContent.setVisibility(View.VISIBLE);

                Logger.debug(infoMap.toString());

                // 获取并显示活动图片
                loadActivityImage();
                // 获取活动相关信息
                String rule = infoMap.get("des").toString();
                // The keys "des", "reward", "startTime" and "endTime" must all be in infoMap: get
                // returns null for a missing key, and the toString call on that null throws.
                String reward = infoMap.get("reward").toString();
                String startDate = infoMap.get("startTime").toString();
                String endDate = infoMap.get("endTime").toString();

                // 给信息域赋值
                ruleText.setText(rule);
                rewardText.setText(reward);
                startDateText.setText(startDate);
                endDateText.setText(endDate);

                // 设置图文混编
                contentWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(), rule,
                        "text/html", "utf-8", null);

            }

        }

    };

    /**
     * 注意：必须在获取到活动相关信息后调用此方法
     */
    private void loadActivityImage() {

        // Must run after infoMap is filled. A missing "image" key makes toString throw, while an
        // empty URL just skips the image.
        String url = infoMap.get("image").toString();
        if (StringUtils2.isEmpty(url)) return;
        final String fileName = ImageCacheUtils.getCachePath(url);

        SimpleImageLoadingListener loadListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // With a screen 1080 px wide, a 720 px image is scaled by BitmapScaler to width
                // 1080, and a 1080 px image is shown as is; if the scaler returns null, the
                // unscaled bitmap is shown.
                if (loadedImage != null) {
                    Bitmap scaleBmp = null;
                    int requiredWidth = DensityUtils.getScreenWidth(getApplicationContext());
                    if (loadedImage.getWidth() != requiredWidth) {
                        scaleBmp = BitmapScaler.scaleByWidth(loadedImage, requiredWidth);
                    }
                    if (scaleBmp == null) {
                        activityImage.setImageBitmap(loadedImage);
                    } else {
                        activityImage.setImageBitmap(scaleBmp);
                    }
                    // The unscaled bitmap, not the screen-width copy, is written to the path from
                    // ImageCacheUtils.getCachePath.
                    BitmapUtils.saveBitmap(loadedImage, fileName);
                }
            }

        };

        imageLoader.loadImage(url, loadListener);

    }

    /**
     * Must run before initTitleAndActions and loadActivityData, because both use the views bound
     * here.
     */
    private void initViews() {
        aboutContent = (LinearLayout) view(R.id.aboutContent);
        tipText = (TextView) view(R.id.tvTip);
        loadStateContainer = (FrameLayout) view(R.id.loadStateContainer);
        actionButton = (Button) view(R.id.btnAction);
        titleText = (TextView) view(R.id.tvTitle);
        doneButton = (ImageView) view(R.id.btnDone);
        endDateText = (TextView) view(R.id.tvEndDate);
        startDateText = (TextView) view(R.id.tvStartDate);
        ruleText = (TextView) view(R.id.tvRule);
        rewardText = (TextView) view(R.id.tvreward);
        contentWebView = (WebView) view(R.id.wvContent);
        activityImage = (ImageView) view(R.id.ivActivity);
        tipText = (TextView) view(R.id.tvTip);
        waitView = view(R.id.pbWait);
    }

    private void initTitleAndActions() {
        titleText.setText("活动详情");
        actionButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

}
