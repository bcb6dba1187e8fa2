/*
 * Shows a set of images full screen in a swipeable pager, one ImagePreviewFragment per image,
 * built from either a URL list or a TopicImage list passed in an "args" bundle. onCreate has to
 * run its steps in order: read the arguments, bind the views, read the cast mode and collect the
 * http preview URLs, create the fragments, and then set up the pager. In cast mode 1, every page
 * change posts the shown image's URL to a preview endpoint, and a bottom bar with close, rotate
 * and zoom controls plus a rocker sends requests through LoaderManager and DataLoader. Edits
 * reported by the fragments are gathered in editImages and returned when the user presses back. On
 * destroy, a closing preview message is posted on a background thread.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.RockerView;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.client.common.context.AppRuntime;
import app.core.ui.base.BaseActivity;
import app.core.common.ui.StatusBarUtil;
import app.net.ApiUrls;
import app.mobile.main.common.AppConstants;
import app.core.main.rocker.RockerController;
import app.core.main.topic.preview.ImagePreviewFragment;
import app.core.main.upload.UploadUtils;
import app.data.json.StringArray;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子图片浏览器Activity
 */
public class TopicImageViewerActivity extends BaseActivity implements ImagePreviewFragment.ImageEditListener {
    /**
     * Direction codes sent as the "moveType" parameter by requestMove. NO_DIRECTION is sent when
     * the rocker reports its center position.
     */
    public static final int NO_DIRECTION = -1;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_RIGHT = 4;

    /**
     * Zoom types are also passed to adjustPendingCount by onZoomResult. A successful ZOOM_SMALL
     * (0) decrements pendingCount and a successful ZOOM_BIG (1) increments it.
     */
    public static final int ZOOM_SMALL = 0; //缩小
    public static final int ZOOM_BIG = 1; //放大
    /**
     * Each request destroys its own loader id before initLoader, so a new loader is built with
     * fresh params instead of the existing one being reused.
     */
    public static final int LOADER_ROTATE = 35201; //旋转图片请求Id
    public static final int LOADER_MOVE = 35202; //移动请求Id
    public static final int LOADER_ZOOM = 35200; //放大缩小请求Id

    /**
     * Transition animations used by every start method except startViewer, which passes 0, 0. They
     * are public static and not final, so callers can reassign them before launching.
     */
    public static int enterAnim = R.anim.fade_in;
    public static int exitAnim = R.anim.fade_out;

    public ImageViewPager viewPager;
    public FragmentStatePagerAdapter pagerAdapter;

    public ImageView rotateButton;
    public ImageView zoomSmallButton;
    public ImageView zoomBigButton;
    public ImageView closeButton;
    public View bottomBar;

    /**
     * When both lists are non-empty, imageUrls wins over imageItems in createPageFragments and
     * getCurrentImageUrl, so pager positions index into the same list in both places.
     */
    public ArrayList<String> imageUrls;
    public ArrayList<TopicImage> imageItems;
    /**
     * Forwarded to every fragment, except in cast mode where createPageFragments passes false
     * instead.
     */
    public boolean canCheckOriImg;

    /**
     * One fragment per image, in pager order. The adapter hands these same instances out by
     * position.
     */
    public List<ImagePreviewFragment> fragments = new ArrayList<>();
    /**
     * Starting page, read from the arguments. initPager resets it to 0 when it is out of range,
     * and page swipes in this class do not update it.
     */
    public int offset;
    public int sourceFrom;

    /**
     * Stays -1 until refreshPreviewUrls reads the cast mode. Every cast-only branch tests for the
     * value 1.
     */
    public static final int LOADER_PREVIEW = 35193; //预览信息请求Id
    public int mode = -1;
    /**
     * Sequence number written into each preview JSON. It increases after each preview loader is
     * started.
     */
    public int optNo = 0;

    /**
     * Filled by refreshPreviewUrls with the non-blank entries of the source list that start with
     * "http". onPageSelected indexes it by pager position.
     */
    public ArrayList<String> previewUrls = new ArrayList<>();
    /**
     * Holds at most one entry per edited pager position, each carrying the latest local path.
     * onBackPressed returns it to the caller.
     */
    public ArrayList<TopicImage> editImages = new ArrayList<>();

    /**
     * Copies the images into an ArrayList so they can go into the bundle as parcelables. Casting
     * context to Activity means a non-Activity context throws ClassCastException. Passing 0, 0
     * turns off the transition animation.
     */
    public static void startViewer(Context context, List<TopicImage> topicImages, int offset, boolean canCheckOriImg) {
        Bundle argsBundle = new Bundle();
        ArrayList<TopicImage> topicImageList = new ArrayList<>(topicImages);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0); //显示切换效果
    }

    /**
     * Same bundle as startViewerWithAnim plus AppConstants.SOURCE_FROM, which loadArguments stores
     * and createPageFragments passes to every fragment. The launch uses startActivity.
     */
    public static void startViewerForResult(
            Context context, List<TopicImage> topicImages, int offset, boolean canCheckOriImg, int sourceFrom) {
        Bundle argsBundle = new Bundle();
        ArrayList<TopicImage> topicImageList = new ArrayList<>(topicImages);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        argsBundle.putInt(AppConstants.SOURCE_FROM, sourceFrom);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    /**
     * Launched with startActivityForResult, so the "editImageList" set in onBackPressed reaches
     * the caller's onActivityResult under requestCode.
     */
    public static void startViewerForActivityResult(
            Activity context, List<TopicImage> topicImages, int offset, boolean canCheckOriImg, int requestCode) {
        Bundle argsBundle = new Bundle();
        ArrayList<TopicImage> topicImageList = new ArrayList<>(topicImages);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    //fragment中调用
    public static void startViewerFromFragment(
            Fragment fragment, List<TopicImage> topicImages, int offset, boolean canCheckOriImg, int requestCode) {
        // The result goes to the fragment's own onActivityResult. The fragment must be attached,
        // because getContext and getActivity are used for the intent and the transition.
        Bundle argsBundle = new Bundle();
        ArrayList<TopicImage> topicImageList = new ArrayList<>(topicImages);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(fragment.getContext(), TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    /**
     * Same as startViewer, except the transition uses enterAnim and exitAnim.
     */
    public static void startViewerWithAnim(Context context, List<TopicImage> topicImages, int offset, boolean canCheckOriImg) {
        Bundle argsBundle = new Bundle();
        ArrayList<TopicImage> topicImageList = new ArrayList<>(topicImages);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    /**
     * 查看单张图片，可设置是否可以选择原图
     * @param activity Activity
     * @param topicImages 图片
     * @param canCheckOriImg 是否可以选择原图
     * @param requestCode requestCode
     */
    public static void startSingleImageViewer(
            Activity activity, TopicImage topicImages, boolean canCheckOriImg, int requestCode) {
        Bundle argsBundle = new Bundle();
        // Wraps the single image in a one-element list and fixes offset to 0, so the pager opens
        // on it.
        List<TopicImage> currentImage = new ArrayList<>();
        currentImage.add(topicImages);
        ArrayList<TopicImage> topicImageList = new ArrayList<>(currentImage);
        argsBundle.putParcelableArrayList("imageItemList", topicImageList);
        argsBundle.putInt("offset", 0);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    public static void startViewerWithUrlsAndCheck(Context context, List<String> imageUrls, int offset, boolean canCheckOriImg) {
        ArrayList<String> imageUrlList = new ArrayList<>();
        // A null or empty URL list still starts the activity with an empty "imageUrlList".
        // loadArguments then shows a toast and closes it, because no imageItemList is present
        // either.
        if (!UploadUtils.isEmpty(imageUrls)) {
            imageUrlList.addAll(imageUrls);
        }
        Bundle argsBundle = new Bundle();
        argsBundle.putStringArrayList("imageUrlList", imageUrlList);
        argsBundle.putInt("offset", offset);
        argsBundle.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    /**
     * Omits "canCheckOriImg", so loadArguments falls back to false and original images can't be
     * checked.
     */
    public static void startViewerWithUrls(Context context, List<String> imageUrls, int offset) {
        ArrayList<String> imageUrlList = new ArrayList<>();
        if (!UploadUtils.isEmpty(imageUrls)) {
            imageUrlList.addAll(imageUrls);
        }
        Bundle argsBundle = new Bundle();
        argsBundle.putStringArrayList("imageUrlList", imageUrlList);
        argsBundle.putInt("offset", offset);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", argsBundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim); //显示切换效果
    }

    /**
     * The window flags are set before super.onCreate and setContentView, so they are in place
     * before the content is attached. A failed argument check returns before any view lookup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //部分机型开启硬件加速
        if (TextUtils.equals("DUK-AL20", Build.MODEL) ||
                TextUtils.equals("HRY-AL00a", Build.MODEL)) {
            // Turns on hardware acceleration only when Build.MODEL equals one of the two listed
            // model strings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // On API 23 and above, the layout extends under the system bars, keeps stable insets and
        // dims the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // loadArguments has already shown a toast and called onBackPressed. finish is called again
        // and the return skips every view-dependent step.
        if (!loadArguments()) {
            finish();
            return;
        }

        bindViews();
        // Must follow bindViews, because it can touch bottomBar and closeButton. Must come before
        // createPageFragments, because it sets mode, which decides whether original-image checking
        // is forced off.
        refreshPreviewUrls(1, 1);
        createPageFragments();
        // Runs last because the adapter and the initial page both read the fragments list.
        initPager();
    }

    /**
     * Uses the runtime theme color when one exists, otherwise the base color of 0.
     */
    @Override
    public void setStatusBarColor() {
        if (AppRuntime.getInstance().hasThemeColor()) {
            StatusBarUtil.setThemedColor(getWindow(), AppRuntime.getInstance().getThemeColor(), getBaseStatusBarColor(), false);
        } else {
            StatusBarUtil.setColor(getWindow(), getBaseStatusBarColor(), false);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        // An ARGB value of 0 is fully transparent, so the content drawn under the status bar stays
        // visible.
        return 0;
    }

    /**
     * Public and overridable, so another layout can be used as long as it has every id that
     * bindViews looks up.
     */
    public int getLayoutResId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * 加载传递进来的参数
     * @return 关键参数是否存在
     */
    public boolean loadArguments() {
        // When there is no "args" bundle, nothing else is read. onBackPressed runs before views
        // exist, and with editImages still empty no result is set.
        Bundle argsBundle = getIntent().getBundleExtra("args");
        if (argsBundle == null) {
            ToastUtils.show(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }

        // A missing "offset" reads as 0 and a missing SOURCE_FROM reads as 0. A missing
        // "canCheckOriImg" defaults to false.
        offset = argsBundle.getInt("offset");
        canCheckOriImg = argsBundle.getBoolean("canCheckOriImg", false);
        imageUrls = argsBundle.getStringArrayList("imageUrlList");
        imageItems = argsBundle.getParcelableArrayList("imageItemList");
        sourceFrom = argsBundle.getInt(AppConstants.SOURCE_FROM);

        // Fails only when both lists are null or empty. Either one being non-empty is enough to
        // continue.
        if (imageUrls == null || imageUrls.isEmpty()) {
            if (imageItems == null || imageItems.isEmpty()) {
                ToastUtils.show(this, "没有图片可以显示");
                onBackPressed();
                return false;
            }
        }

        return true;
    }

    /**
     * The layout must contain every id looked up here, because the rocker and the buttons are used
     * without null checks. closeButton gets its listener only in cast mode, from
     * refreshPreviewUrls or showCloseButton.
     */
    public void bindViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        rotateButton = (ImageView) findViewById(R.id.ivRotate);
        zoomSmallButton = (ImageView) findViewById(R.id.ivZoomSmall);
        zoomBigButton = (ImageView) findViewById(R.id.ivZoomBig);
        bottomBar = findViewById(R.id.rlBottomBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        rockerView = (RockerView) findViewById(R.id.rocker_view);
        // The rocker reports eight directions plus center to rockerListener.
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8,rockerListener);

        rotateButton.setOnClickListener(clickListener);
        zoomSmallButton.setOnClickListener(clickListener);
        zoomBigButton.setOnClickListener(clickListener);

    }

    /**
     * Same bar setup as the end of refreshPreviewUrls, but without requiring any preview URLs. The
     * -1 test is implied by mode == 1.
     */
    public void showCloseButton() {
        if (mode != -1 && mode == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 创建ImageFragment列表
     */
    public void createPageFragments() {
        //mode == 1 投屏时不显示原图
        boolean canCheckOriImg = this.canCheckOriImg;
        // Works on a local copy, so forcing it false in cast mode leaves the canCheckOriImg field
        // unchanged.
        if (mode != -1 && mode == 1) {
            canCheckOriImg = false;
        }

        // URL path: each URL is wrapped in a new TopicImage whose PreviewConfig has edit and
        // showOpt set to 1. For example, three URLs give fragments with offsets 0, 1 and 2, each
        // with a totalCount of 3.
        if (imageUrls != null && !imageUrls.isEmpty()) { //兼容imageUrlList
            for (int i = 0; i < imageUrls.size(); i++) {
                TopicImage imgItem = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                imgItem.setConfig(config);
                imgItem.setImgUrl(imageUrls.get(i));
                Bundle imageDataBundle = new Bundle();
                imageDataBundle.putParcelable("imageItem", imgItem);
                imageDataBundle.putInt("offset", i);
                imageDataBundle.putInt("totalCount", imageUrls.size());
                imageDataBundle.putBoolean("canCheckOriImg", canCheckOriImg);
                imageDataBundle.putBoolean("canClickClose", true);
                imageDataBundle.putInt(AppConstants.SOURCE_FROM, sourceFrom);

                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(imageDataBundle);
                // Edits made inside the fragment come back through onImageEdited with its
                // position.
                fragment.setImageEditListener(this);
                fragments.add(fragment);
            }
        } else if (imageItems != null && !imageItems.isEmpty()) {
            for (int i = 0; i < imageItems.size(); i++) {
                // Item path: the TopicImage is passed as received, keeping whatever config it
                // already carries.
                TopicImage imgItem = imageItems.get(i);
                Bundle imageDataBundle = new Bundle();
                imageDataBundle.putParcelable("imageItem", imgItem);
                imageDataBundle.putInt("offset", i);
                imageDataBundle.putInt("totalCount", imageItems.size());
                imageDataBundle.putBoolean("canCheckOriImg", canCheckOriImg);
                imageDataBundle.putBoolean("canClickClose", true);
                imageDataBundle.putInt(AppConstants.SOURCE_FROM, sourceFrom);

                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(imageDataBundle);
                fragment.setImageEditListener(this);
                fragments.add(fragment);
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        // The adapter serves the prebuilt fragments list, so its count equals the number of
        // images.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(2); //缓存两边
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at offset so that the first selection after the initial page hides that page
            // in cast mode.
            private int lastPosition = offset;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //mode == 1 投屏
                if (mode == 1) {
                    List<String> currentUrl = new ArrayList<>();
                    //获取当前预览图片
                    if (lastPosition >= 0 && lastPosition < fragments.size() && lastPosition != position) {
                        ImagePreviewFragment lastPage = fragments.get(lastPosition);
                        if (lastPage != null) {
                            lastPage.onPageHidden();
                        }
                    }
                    // In cast mode, position is used directly as an index into fragments, so it
                    // has to be within the list.
                    ImagePreviewFragment currentPage = fragments.get(position);
                    currentPage.onPageShown();

                    //获取预览图片地址
                    if (previewUrls != null && !previewUrls.isEmpty()
                            && previewUrls.size() > position) {
                        // Sends only the current page's URL, with showIndex set to the pager
                        // position. It is skipped when previewUrls is shorter than position + 1.
                        currentUrl.add(previewUrls.get(position));
                        requestPreviewInfo(1, 1, currentUrl, position);
                    }
                }
                lastPosition = position;

                //页面切换，pendingCount --> 0
                pendingCount = 0;
                // Every page change resets the zoom count to 0 and updates the rocker. The rocker
                // then stays hidden until a zoom-in succeeds on the new page.
                updateRockerVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Out-of-range offsets fall back to the first page. For example, an offset of 5 with 3
        // images opens page 0.
        if (offset < 0 || offset >= fragments.size()) {
            offset = 0;
        }
        viewPager.setCurrentItem(offset); //跳转
        // Selecting page 0 is not a change from the pager's initial item, so no onPageSelected
        // arrives for it. The first preview is sent here with the whole previewUrls list and
        // showIndex 0.
        if (offset == 0) {
            requestPreviewInfo(1, 1, previewUrls, offset);
        }
    }

    /**
     * Serves the activity's fragment list by position. destroyItem is overridden with an empty
     * body, so pages that leave the offscreen range are not removed from the container.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat each page as changed and
            // rebuild it.
            return POSITION_NONE; //刷新Adapter
        }

        //不销毁页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when at least one image was edited. Otherwise the caller receives
        // the default result, RESULT_CANCELED.
        if (!editImages.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("editImageList", editImages);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The closing upload runs on a new thread, so the network call stays off the main thread
        // and onDestroy does not wait for it.
        new Thread(new CloseRunnable()).start();
        super.onDestroy();
    }

    /**
     * Inner class, so it keeps a reference to the activity until uploadPreviewInfo returns.
     */
    public class CloseRunnable implements Runnable {
        @Override
        public void run() {
            uploadPreviewInfo();
        }
    }

    private void uploadPreviewInfo() {
        try {
            // Sends type 1, opt 0 and an empty URL list. buildPreviewJson then leaves out "urls"
            // and "imgPreviewInfo", so the body holds only type and opt. This is sent whatever the
            // mode is. Any exception is printed and ignored.
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("jsonData", new StringBody(
                    buildPreviewJson(1, 0, new ArrayList<String>(), 0), Charset.forName("UTF-8")));
            HttpUtils.post(ApiUrls.getPreviewInfoUrl(), multipartEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求预估图片地址
     * @param type 预览图片类型
     * @param opt 操作类型
     * @param currentUrls 当前展示的图片地址
     * @param showIndex 展示的相对位置索引 从0开始
     */
    public void requestPreviewInfo(int type, int opt, List<String> currentUrls, int showIndex) {
        // An empty list sends nothing. That covers the case where no source URL starts with
        // "http", which leaves previewUrls empty.
        if (currentUrls.isEmpty()) {
            return;
        }

        // Preview reporting happens only in cast mode 1.
        if (mode != -1 && mode == 1) {
            // Drops any unfinished preview loader, so initLoader builds a new one with these
            // params.
            getSupportLoaderManager().destroyLoader(LOADER_PREVIEW);
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("jsonData", buildPreviewJson(type, opt, currentUrls, showIndex));
                Bundle args = new Bundle();
                args.putString("apiUrl", ApiUrls.getPreviewInfoUrl());
                // onLoadFinished has no case for LOADER_PREVIEW, so the preview result is only
                // used to destroy the loader.
                getSupportLoaderManager().initLoader(LOADER_PREVIEW, args, new ImageLoaderCallback(params));
                // Incremented after the JSON is built, so the first request carries optNo 0 and
                // the next carries 1.
                optNo++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String buildPreviewJson(int type, int opt, List<String> currentUrls, int showIndex) {
        // Example: type 1, opt 1, one URL and showIndex 2 with optNo 0 give type, opt, urls
        // holding that URL, and imgPreviewInfo holding showIndex 2 and optNo 0. A JSONException is
        // printed, and whatever was added before it is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", opt);
            StringArray urls = new StringArray();
            if (!currentUrls.isEmpty()) {
                for (String currentUrl : currentUrls) {
                    urls.add(currentUrl);
                }
                json.put("urls", urls);
                JSONObject imgPreviewInfo = new JSONObject();
                imgPreviewInfo.put("showIndex", showIndex);
                imgPreviewInfo.put("optNo", optNo);
                json.put("imgPreviewInfo", imgPreviewInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /************************************请求预览Start******************************************/
    private void refreshPreviewUrls(int type, int opt) {
        //从Urls中获取链接
        previewUrls.clear();
        // A non-null imageUrls is used even when it is empty, which leaves previewUrls empty.
        // imageItems is read only when imageUrls is null.
        if (imageUrls == null) {
            if (imageItems == null) {
                return;
            }
            if (!imageItems.isEmpty()) {
                for (TopicImage imageItem : imageItems) {
                    // Blank entries and entries not starting with "http" are skipped.
                    if (!StringUtils2.isBlank(imageItem.getImgUrl()) &&
                            (imageItem.getImgUrl().startsWith("http")
                                    || imageItem.getImgUrl().startsWith("https"))) {
                        previewUrls.add(imageItem.getImgUrl());
                    }
                }
            }
        } else {
            if (!imageUrls.isEmpty()) {
                for (String imageUrl : imageUrls) {
                    if (!StringUtils2.isBlank(imageUrl) &&
                            (imageUrl.startsWith("http") || imageUrl.startsWith("https"))) {
                        previewUrls.add(imageUrl);
                    }
                }
            }
        }
        //mode == 1 投屏时显示底部栏
        mode = ClassCastScreenManager.getInstance().getCastMode();
        // The cast mode is read only here, during onCreate. The bottom bar appears only in mode 1
        // and only when at least one preview URL exists.
        if (mode != -1 && mode == 1 && !previewUrls.isEmpty()) {
            bottomBar.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(clickListener);
        }
    }
    /************************************请求预览End******************************************/

    @Override
    public void onImageEdited(String localPath, int position) {
        // Update or insert by position. When no entry matches, the loop ends with i equal to the
        // size and a new entry is added. For example, edits at position 2 and then again at
        // position 2 leave one entry holding the second path.
        int i = 0;
        for (i = 0; i < editImages.size(); i++) {
            if (editImages.get(i).getPosition() == position) {
                editImages.get(i).setLocalPath(localPath);
                break;
            }
        }
        if (i >= editImages.size()) {
            TopicImage editImage = new TopicImage();
            editImage.setLocalPath(localPath);
            editImage.setPosition(position);
            editImages.add(editImage);
        }
    }

    /************************************摇杆移动Start*****************************************/
    public RockerView rockerView;

    //获取当前预览的图片地址
    private String getCurrentImageUrl() {
        // Uses the pager's current item with the same list precedence as createPageFragments. It
        // returns "" when both lists are empty, and the request methods treat that as nothing to
        // send.
        int currentPosition = viewPager.getCurrentItem();
        if (imageUrls != null && !imageUrls.isEmpty()) {
            return this.imageUrls.get(currentPosition);
        } else if (imageItems != null && !imageItems.isEmpty()) {
            return this.imageItems.get(currentPosition).getImgUrl();
        }
        return "";
    }

    /**
     * Every direction event calls cancel() on the shared RockerController first. The four main
     * directions then reset it and start a callback that sends the matching move. Center sends
     * NO_DIRECTION at once. Any other direction reported in 8-direction mode sends nothing.
     */
    public RockerView.OnShakeListener rockerListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onDirection(RockerView.Direction direction) {
            RockerController.getInstance().cancel();
            if (direction == RockerView.Direction.DIRECTION_UP) {
                RockerController.getInstance().reset();
                RockerController.getInstance()
                        .start(new RockerController.Callback() {
                            @Override
                            public void onResult(int what) {
                                requestMove(DIRECTION_UP);
                            }
                        });
            } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                RockerController.getInstance().reset();
                RockerController.getInstance()
                        .start(new RockerController.Callback() {
                            @Override
                            public void onResult(int what) {
                                requestMove(DIRECTION_DOWN);
                            }
                        });
            } else if (direction == RockerView.Direction.DIRECTION_LEFT) {
                RockerController.getInstance().reset();
                RockerController.getInstance()
                        .start(new RockerController.Callback() {
                            @Override
                            public void onResult(int what) {
                                requestMove(DIRECTION_LEFT);
                            }
                        });
            } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                RockerController.getInstance().reset();
                RockerController.getInstance()
                        .start(new RockerController.Callback() {
                            @Override
                            public void onResult(int what) {
                                requestMove(DIRECTION_RIGHT);
                            }
                        });
            } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                requestMove(NO_DIRECTION);
            }
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * One listener shared by all buttons, told apart by view identity. Close calls finish()
     * directly rather than onBackPressed, so edits are not returned when closing this way.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rotateButton) {
                requestRotate();
            } else if (v == zoomSmallButton) {
                //缩小
                requestZoom(ZOOM_SMALL);
            } else if (v == zoomBigButton) {
                //放大
                requestZoom(ZOOM_BIG);
            } else if (v == closeButton) {
                finish();
            }
        }
    };

    //旋转
    private void requestRotate() {
        // The rotate button is disabled until onRotateResult enables it again. If initLoader
        // throws, the button stays enabled because setEnabled comes after it.
        final String imageUrl = getCurrentImageUrl();
        if (StringUtils2.isEmpty(imageUrl)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_ROTATE);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("imgUrl", imageUrl);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getRotateUrl());
            getSupportLoaderManager().initLoader(LOADER_ROTATE, args, new ImageLoaderCallback(params));
            rotateButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestMove(int direction) {
        final String imageUrl = getCurrentImageUrl();
        if (StringUtils2.isEmpty(imageUrl)) {
            return;
        }
        // Move requests disable no button. The direction travels in the callback's actionType, and
        // only a failure is shown to the user.
        getSupportLoaderManager().destroyLoader(LOADER_MOVE);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("imgUrl", imageUrl);
            params.put("moveType", direction + "");
            params.put("controlMoveType ", "1");
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getMoveUrl());
            getSupportLoaderManager().initLoader(
                    LOADER_MOVE, args, new ImageLoaderCallback(params, direction)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestZoom(int type) {
        final String imageUrl = getCurrentImageUrl();
        if (StringUtils2.isEmpty(imageUrl)) {
            return;
        }
        // Only the button for the requested zoom type is disabled, so the other zoom direction can
        // still be sent while this one is pending.
        getSupportLoaderManager().destroyLoader(LOADER_ZOOM);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("imgUrl", imageUrl);
            params.put("zoomType", type + "");
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getZoomUrl());
            getSupportLoaderManager().initLoader(LOADER_ZOOM, args, new ImageLoaderCallback(params, type));

            setZoomEnabled(type, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadCurrentFragment() {
        // Reloads only a page that exists and is not finishing. Other pages keep their old image.
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition >= 0 && currentPosition < fragments.size()) {
            ImagePreviewFragment currentPage = fragments.get(currentPosition);
            if (currentPage != null && !currentPage.isFinishing()) {
                currentPage.reloadImage();
            }
        }
    }

    //缩小、放大
    public void setZoomEnabled(int zoomType, boolean enabled) {
        // Zoom types other than ZOOM_SMALL and ZOOM_BIG change nothing.
        if (zoomType == ZOOM_SMALL) {
            zoomSmallButton.setEnabled(enabled);
        } else if (zoomType == ZOOM_BIG) {
            zoomBigButton.setEnabled(enabled);
        }
    }

    /**
     * Net count of successful zoom-ins minus zoom-outs on the current page. The rocker is shown
     * only while it is positive. For example, big, big, small gives 1 and the rocker is visible.
     * Another small gives 0 and it is hidden. Further smalls push the count below 0 and need as
     * many zoom-ins to show it again.
     */
    public int pendingCount = 0;

    /**
     * 控制计数
     * @param isFailure 1：pendingCount++
     *                  0：pendingCount--
     */
    public void adjustPendingCount(int isFailure) {
        // Any value other than 0 or 1 leaves the count and the rocker unchanged.
        if (isFailure == 0) {
            --pendingCount;
            updateRockerVisibility();
        } else if (isFailure == 1) {
            pendingCount++;
            updateRockerVisibility();
        }
    }

    /**
     * Switches only between VISIBLE and GONE, so a rocker set to INVISIBLE elsewhere is left as it
     * is.
     */
    private void updateRockerVisibility() {
        if (pendingCount <= 0) {
            if (rockerView.getVisibility() == View.VISIBLE) {
                rockerView.setVisibility(View.GONE);
            }
        } else {
            if (rockerView.getVisibility() == View.GONE) {
                rockerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public TopicImage getCurrentImage() {
        // Reads the starting offset, not the pager's current item. It returns null when imageItems
        // is null, or when the index is out of range and the exception is caught.
        try {
            if (imageItems != null) {
                return imageItems.get(offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries the request's form fields and, for move and zoom, the direction or zoom type. The
     * same class serves every loader id, and onLoadFinished dispatches by id.
     */
    public class ImageLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> params;
        public int actionType;

        public ImageLoaderCallback(HashMap<String, String> params) {
            this.params = params;
        }

        public ImageLoaderCallback(HashMap<String, String> params, int zoomType) {
            this.params = params;
            this.actionType = zoomType;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args is the Bundle given to initLoader, which every caller supplies. The fields
            // travel to DataLoader under "fieldsMap" next to "apiUrl".
            args.putSerializable("fieldsMap", params);
            DataLoader resultLoader = new DataLoader(TopicImageViewerActivity.this, args);
            resultLoader.setOnCompleteListener(loadListener);
            return resultLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying first frees the id for the next request of the same kind and stops this
            // result from being delivered again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ROTATE:
                    onRotateResult(result);
                    break;
                case LOADER_MOVE:
                    onMoveResult(result, actionType);
                    break;
                case LOADER_ZOOM:
                    onZoomResult(result, actionType);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * For zoom, move and rotate ids, passes the result through DataParser.parseResultStatus in
     * DataLoader's completion callback. The result handlers below then read getStatus and
     * getMessage.
     */
    public DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ZOOM:
                case LOADER_MOVE:
                case LOADER_ROTATE:
                    DataParser.parseResultStatus(getApplicationContext(), result);
                    break;
            }
        }
    };

    private void onRotateResult(Result result) {
        // The button is enabled again whether the request succeeded or failed. A status of 1 means
        // success.
        rotateButton.setEnabled(true);
        if (result.getStatus() == 1) {
            //旋转成功时重新加载图片
            reloadCurrentFragment();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    private void onZoomResult(Result result, int zoomType) {
        // On success the zoom type itself is the count argument. ZOOM_BIG (1) adds one and
        // ZOOM_SMALL (0) subtracts one, which controls whether the rocker is shown.
        setZoomEnabled(zoomType, true);
        if (result.getStatus() == 1) {
            //操作成功，缩小时计数减一，放大时计数加一
            adjustPendingCount(zoomType);
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    private void onMoveResult(Result result, int direction) {
        // Only failures produce feedback, shown as the server message. A successful move changes
        // nothing on this side.
        if (result.getStatus() != 1) {
            ToastUtils.show(this, result.getMessage());
        }
    }
    /************************************摇杆移动End*****************************************/
}
