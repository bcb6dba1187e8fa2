/*
 * Builds the settings screen: a list of rows that open other pages or run actions, a push-message
 * switch, a brightness slider and a row of style radio buttons. onCreate records the style that
 * was active on entry and inflates the layout, then wires the views. The style buttons are laid
 * out in a posted task, once the radio group has a measured width. Brightness previews on the
 * window while the slider is dragged and is saved when the drag ends. Leaving through back or the
 * done button reports a change only if the chosen style differs from the entry style, so the
 * caller knows to refresh.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.RadioButtonCenter;
import com.elnoren.mobile.widget.SettingsItemView;
import com.google.inject.Inject;

import app.mobile.bookshelf.BookShelf2;
import app.push.PrefsStore;
import app.push.PushManager;
import base.app.module.settings.cache.CacheHelper;
import base.app.module.settings.cache.CacheManager;
import app.course.cache.CacheUtil;
import base.app.module.style.StyleHelper;
import app.core.ui.base.BaseActivity;
import base.app.ui.util.BrightnessPrefs;
import base.app.ui.util.BrightnessUtil;
import app.common.util.DensityUtils;
import base.common.util.FileUtil;
import base.common.util.SettingsHelper;
import base.common.util.TapListener;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    @Inject
    public BookShelf2 shelfDao;

    public Context context;
    public ImageView btnDone;
    public TextView tvTitle;
    public ScrollView svSetting;
    public SettingsItemView sivOfflineDownload;
    public SettingsItemView sivOfflineDownloadSetting;
    public SettingsItemView sivCleanCache;
    public SettingsItemView sivOpenPush;
    public SettingsItemView sivAccountBind; // 账号绑定
    public SettingsItemView sivRating;
    public SettingsItemView sivAbout;
    public SeekBar sbBrightness;
    public RadioGroup rgSelectStyle;

    public GestureDetector gestureDetector;

    public final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * True when the top of the scroll content sits at or below the title's bottom edge, meaning
     * the list is not scrolled up under the title. It is recomputed on every touch in
     * dispatchTouchEvent.
     */
    public boolean isInTopArea = true;

    public CacheManager cacheManager;
    public CacheHelper cacheHelper;

    /**拖动进度条时记录标志*/
    public boolean isTrackingTouch = false;

    /**
     * Position i in this array is style index i. The click listener and the initial checked state
     * both depend on this order matching StyleHelper's style numbering.
     */
    public final int[] rbPtoStylesIds = {R.id.rbBlueStyle, R.id.rbGreenStyle, R.id.rbYellowStyle,
                                          R.id.rbRedStyle, R.id.rbPurpleStyle, R.id.rbPinkStyle};

    /**页面刚打开时样式*/
    public int startStyleIndex;

    public TextView tvClearCacheProgress;
    public ClearCacheService.ClearCacheCallback clearCacheCallback;

    /**
     * Spreads the style buttons evenly across the radio group, checks the one for the current
     * style and installs the listener that saves a new choice. It reads the group's width, so it
     * must run after layout; onCreate posts it for that reason.
     */
    private void setupStyleButtons() {
        int rbAreaWidth = this.rgSelectStyle.getWidth();
        int count = this.rgSelectStyle.getChildCount();
        int rbFixedWidth = DensityUtils.dp2px(this, 24.0F);
        // The gap is the width left after the fixed-size buttons, shared between count - 1 gaps.
        // For example, a 600px group with six 48px buttons gives (600 - 288) / 5 = 62.4, which is
        // cut to 62px per left margin.
        float rbMargin = (float)(rbAreaWidth - (rbFixedWidth * count)) / (count - 1);
        // Indexes rbPtoStylesIds by style index, so the style count must not exceed that array's
        // six entries.
        for (int i = 0; i < StyleHelper.getStyleCount(); i++) {
            RadioButtonCenter rb = (RadioButtonCenter) findViewById(rbPtoStylesIds[i]);
            rb.setCenterDrawable(getResources().getDrawable(R.drawable.btn_select_style));
            RadioGroup.LayoutParams rp = (RadioGroup.LayoutParams) rb.getLayoutParams();
            // The first button gets no left margin, so the buttons start at the group's left edge
            // and the gaps fall only between buttons.
            rp.leftMargin = (i == 0) ? 0 : (int) rbMargin;
            rb.setLayoutParams(rp);
            if (StyleHelper.styleIndex == i) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }

        // Maps the checked id back to its array position, makes that the global style index, then
        // persists it through both SettingsHelper and CacheUtil. An id not in the array changes
        // nothing.
        rgSelectStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < rbPtoStylesIds.length; i++) {
                    if (checkedId == rbPtoStylesIds[i]) {
                        StyleHelper.styleIndex = i;
                        SettingsHelper.saveStyle(SettingsActivity.this);
                        CacheUtil.saveStyleIndex(context, StyleHelper.styleIndex);
                        break;
                    }
                }
            }
        });
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, new TapListener(this) {
            @Override
            public void onTap() {
            }
        });
    }

    private void injectViews() {
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.setting);

        this.btnDone = (ImageView) findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);
        btnDone.setOnClickListener(this);

        this.svSetting = (ScrollView) findViewById(R.id.svSetting);

        /**离线下载*/
        this.sivOfflineDownload = (SettingsItemView) findViewById(R.id.sivOfflineDownload);
        this.sivOfflineDownload.setTitle(R.string.offline_download);
        this.sivOfflineDownload.setRightArrowVisibility(View.VISIBLE);
        this.sivOfflineDownload.setOnClickListener(this);

        /**离线下载设置*/
        this.sivOfflineDownloadSetting = (SettingsItemView) findViewById(R.id.sivOfflineDownloadSetting);
        this.sivOfflineDownloadSetting.setTitle(R.string.offline_download_setting);
        this.sivOfflineDownloadSetting.setRightArrowVisibility(View.VISIBLE);
        this.sivOfflineDownloadSetting.setOnClickListener(this);

        /**清理缓存*/
        this.sivCleanCache = (SettingsItemView) findViewById(R.id.sivCleanCache);
        this.sivCleanCache.setTitle(R.string.clear_cache);
        this.sivCleanCache.setRightTitle("(0.00B)");
        this.sivCleanCache.setRightTitleVisibility(View.VISIBLE);
        this.sivCleanCache.setOnClickListener(this);

        /**新消息推送*/
        this.sivOpenPush = (SettingsItemView) findViewById(R.id.sivOpenPush);
        this.sivOpenPush.setTitle(R.string.show_push_msg);
        this.sivOpenPush.setSwitchVisibility(View.VISIBLE);
        this.sivOpenPush.setSwitchCheckChangedListener(this.new PushSwitchListener());
        this.sivOpenPush.setSwitchChecked(PrefsStore.getBoolean2(context, "accept_push_msg"));

        /**账号绑定*/
        this.sivAccountBind = (SettingsItemView) findViewById(R.id.sivAccountBind);
        this.sivAccountBind.setTitle(R.string.account_bind);
        this.sivAccountBind.setRightArrowVisibility(View.VISIBLE);
        this.sivAccountBind.setOnClickListener(this);

        /**前往评分*/
        this.sivRating = (SettingsItemView) findViewById(R.id.sivRating);
        this.sivRating.setTitle(R.string.go_rating);
        this.sivRating.setRightArrowVisibility(View.VISIBLE);
        this.sivRating.setOnClickListener(this);

        /**关于*/
        this.sivAbout = (SettingsItemView) findViewById(R.id.sivAbout);
        this.sivAbout.setTitle(R.string.about);
        this.sivAbout.setRightArrowVisibility(View.VISIBLE);
        this.sivAbout.setOnClickListener(this);

        /**亮度*/
        this.sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
        this.sbBrightness.setOnSeekBarChangeListener(this);
        // A saved value of -1 means no brightness has been stored. In that case the system
        // brightness is used, treated as a 0–255 value and scaled to 0–1. For example, 128 / 255 ≈
        // 0.50 gives progress 50 on a slider with a maximum of 100.
        float savedBrightness = BrightnessPrefs.getSavedBrightness(context);
        float brightness = (savedBrightness == -1.0F) ?
                BrightnessUtil.getInstance(context).getSystemBrightness() / 255.0F :
                savedBrightness;
        // Setting the progress here does not touch the window, because onProgressChanged acts only
        // while isTrackingTouch is set.
        this.sbBrightness.setProgress((int) (brightness * this.sbBrightness.getMax()));

        /**样式选择*/
        this.rgSelectStyle = (RadioGroup) findViewById(R.id.rgSelectStyle);

        tvClearCacheProgress = (TextView) findViewById(R.id.tvClearCacheProgress);
    }

    /**
     * Puts isUpdate=true with RESULT_OK only when the style changed since onCreate. Otherwise no
     * result is set and the caller gets the platform default.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        if (this.startStyleIndex != StyleHelper.styleIndex) {
            // 样式有改动就刷新
            intent.putExtra("isUpdate", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /** 打开离线下载设置 */
    public void openRssDownloadSettings() {
        Intent intent = new Intent(SettingsActivity.this,
                RssDownloadSettingsActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every touch to the gesture detector before the scroll check. The event is then
        // always passed on to the normal dispatch.
        if (this.gestureDetector != null) this.gestureDetector.onTouchEvent(ev);
        if (this.svSetting != null && this.svSetting.getChildAt(0) != null &&
            this.tvTitle != null) {

            int[] location = new int[2];
            svSetting.getChildAt(0).getLocationInWindow(location);
            int scrollViewTop = location[1];

            location = new int[2];
            tvTitle.getLocationInWindow(location);
            int titleViewBottom = location[1] + tvTitle.getHeight();
            // Both values are window coordinates, so they can be compared directly even though the
            // views sit in different parents.
            if (scrollViewTop >= titleViewBottom) {
                isInTopArea = true;
            } else {
                isInTopArea = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sivOfflineDownload) {
            // 打开离线下载页面
            Intent intent = new Intent(SettingsActivity.this,
                    RssDownloadActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        } else if (v.getId() == R.id.sivOfflineDownloadSetting) {
            openRssDownloadSettings();
        } else if (v.getId() == R.id.sivCleanCache) {
            // The callback is optional. SettingsHelper is told the cache was cleaned whether or
            // not a callback was set.
            if (this.clearCacheCallback != null) {
                this.clearCacheCallback.clear();
            }
            SettingsHelper.onCacheCleaned(this);
        } else if (v.getId() == R.id.sivRating) {
        } else if (v.getId() == R.id.sivAbout) {
            Intent intent = new Intent(SettingsActivity.this,
                    AboutSuperlibActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        } else if (v.getId() == R.id.btnDone) {
            finishWithResult();
        }
    }

    @Override
    public void onContentChanged() {
        FileUtil.logDebug(TAG, "onContentChanged!");
        super.onContentChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Captured before any view can change the style, so finishWithResult compares against the
        // style the page opened with.
        this.startStyleIndex = StyleHelper.styleIndex;
        setContentView(R.layout.activity_setting);
        setupGestureDetector();
        injectViews();
        // Posting to the radio group defers the button layout until after the group is measured,
        // when getWidth is no longer zero.
        this.rgSelectStyle.post(new Runnable() {
            @Override
            public void run() {
                setupStyleButtons();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsHelper.onPausePage(this);
    }

    /**
     * 亮度变化
     * 更新预览页面
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags preview brightness. Programmatic progress changes are ignored. The value
        // is progress scaled to 0–1, so 30 of 100 gives 0.3.
        if (this.isTrackingTouch) {
            float brightness = (float)progress / seekBar.getMax();
            BrightnessUtil.setWindowBrightness(this, brightness);
            SettingsHelper.onBrightnessChanged(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsHelper.onResumePage(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the final slider position as a 0–1 fraction, the same form that injectViews reads
        // back. The drag flag is cleared only afterwards.
        float brightness = (float)seekBar.getProgress() / seekBar.getMax();
        BrightnessPrefs.saveBrightness(this.context, brightness);
        this.isTrackingTouch = false;
    }

    /**
     * Keeps the push preference and the push service in step with the switch.
     */
    public class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Persists the switch state first, under the key that injectViews reads to set the
            // switch. It then calls detachFromCenter when the switch is on and stopPush when it is
            // off.
            PrefsStore.saveBoolean(context, "accept_push_msg",
                    isChecked);
            if (isChecked) {
                PushManager.getInstance().detachFromCenter(context);
            } else {
                PushManager.getInstance().stopPush(context);
            }
        }
    }
}
