/*
 * Pages through a list of library photo entries that a bound local service holds under a source
 * key, with one full-screen fragment per entry, and lets the user like or save the photo shown.
 * The activity binds the service in onCreate. Once connected, it takes the list for the "from"
 * extra, and takes it again whenever the service reports new data for that key, refreshing the
 * pager each time. Building the second-to-last page fires the service's release listener for that
 * key. Each page fragment copies the shared list and source from its host when attached, reads its
 * index from its arguments, loads the image from the local cache file or else the network, and
 * fills its labels from the entry. Likes run on a worker thread and report back through a
 * main-thread handler that records success in the host, and leaving returns the current index and
 * that flag to the caller.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService.LibImageBinder;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService.LoadedListener;
import com.elnoren.mobile.widget.PhotoView;
import com.elnoren.study.account.AccountManager;

import app.core.base.BaseActivity2;
import shared.app.main.widget.PhotoGestures;
import shared.app.main.widget.AnimationListenerAdapter;
import app.net.ApiUrls;
import app.common.net.api.BestLibsApi;
import shared.app.main.library.HeightAnimation;
import common.util.NetworkUtils2;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import shared.core.util.AnimationUtils;
import app.lib.util.BitmapUtils;
import app.common.util.DensityUtils;
import app.common.util.ToastUtils;
import app.base.file.FileManager;
import app.base.cache.ImageCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import app.common.util.StringUtils2;

/**
 * 最美图书馆查看图片并做赞操作
 *
 */
public class BestBeautifulLibImageActivity extends BaseActivity2 {
    /**
     * Used as the text of failure toasts and as the prefix of several page labels.
     */
    public static final String defaultText = "";
    public final int defaultCount = 0;
    /**
     * Kept so onDestroy can unbind with the same connection object that onCreate bound.
     */
    public BeautifulServiceConnection serviceConnection;
    /**
     * Stays null until onServiceConnected runs, which is why getItem checks it before notifying
     * the service.
     */
    public LibImageBinder serviceBinder;
    /**
     * Replaced as a whole on each service update rather than changed in place. A page keeps the
     * reference it copied in onAttach, so it goes on using the list that was current when it
     * attached.
     */
    public List<Map<String, BriraLinInfo>> libsInfoList;
    public ViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    /**
     * Key of this screen's list inside the service, taken from the "from" extra. An empty value
     * also makes pages show the signed-in account's name in place of the entry's user name.
     */
    public String fromSource;
    /**
     * Set by a page after a like succeeds and handed back to the caller as "addToGood".
     */
    public boolean goodAdded = false;

    /**
     * Gives the caller the index now shown ("position") and whether any like succeeded during this
     * visit ("addToGood"), then finishes with a slide transition. The back button on each page
     * calls this method too.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", viewPager.getCurrentItem());
        intent.putExtra("addToGood", goodAdded);
        setResult(RESULT_OK, intent);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onCreate(Bundle savedInstanceState) {
        // A recreated pager brings its pages back inside super.onCreate, and they read the list and source then
        libsInfoList = (List<Map<String, BriraLinInfo>>) getLastCustomNonConfigurationInstance();
        fromSource = getIntent().getStringExtra("from");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_library_image);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        // By now, pages restored inside super.onCreate have already copied the retained list, so
        // resetting the field does not reach them. The adapter counts this empty list, so no new
        // pages exist until the service connects and supplies the real one.
        libsInfoList = new ArrayList<Map<String, BriraLinInfo>>();
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        serviceConnection = new BeautifulServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, not before onCreate returns.
        bindService(new Intent(BestBeautifulLibImageActivity.this, BestBeautifulLibImageService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps the current list across a configuration change. onCreate reads it back with
     * getLastCustomNonConfigurationInstance before restored pages attach.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return libsInfoList;
    }

    /**
     * The binder is cast straight to LibImageBinder, which only works when the service runs in
     * this app's process.
     */
    public class BeautifulServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBinder = (LibImageBinder) iBinder;
            // Takes whatever list the service has stored under this screen's key.
            libsInfoList = serviceBinder.getLibs(fromSource);
            pagerAdapter.notifyDataSetChanged();
            // -1 is the default meaning the caller gave no start index. The jump happens after
            // notifyDataSetChanged because ViewPager clamps setCurrentItem to the adapter's count.
            int position = getIntent().getIntExtra("position", -1);
            if (position != -1) {
                viewPager.setCurrentItem(position);
            }
            // Becomes the only loaded listener for this key, replacing any earlier one. Each later
            // putLibs for the key swaps in the new list and rebuilds the pages.
            serviceBinder.setLoadedCallback(fromSource, new LoadedListener() {
                @Override
                public void onLoaded() {
                    libsInfoList = serviceBinder.getLibs(fromSource);
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    public void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * A FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of
     * the others. As a result, getItem runs again whenever a far page is rebuilt.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Counts the activity's current list, so swapping the list and calling
         * notifyDataSetChanged changes the page count.
         */
        public int getCount() {
            return libsInfoList.size();
        }

        /**
         * Pages carry only their index; the entry data reaches them from the host in onAttach.
         */
        public Fragment getItem(int position) {
            Fragment fragment = new ImageDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            if (serviceBinder != null) {
                // Fires while building the second-to-last page. With 10 entries, building index 8
                // calls notifyReleased. With one entry, size minus 2 is -1, so it never fires.
                if (position == libsInfoList.size() - 2) {
                    serviceBinder.notifyReleased(fromSource);
                }
            }
            return fragment;
        }

    }

    /**
     * One page of the pager. View fields are set in onCreateView, host data in onAttach, and the
     * index in onActivityCreated, which uses all three.
     */
    public static class ImageDetailFragment extends Fragment implements View.OnClickListener, PhotoGestures.OnPhotoTapListener {
        public BestBeautifulLibImageActivity host;
        /**
         * The same list object the host held at attach time, shared rather than copied.
         */
        public List<Map<String, BriraLinInfo>> libsInfoList;
        public String fromSource;
        public View rootView;
        public RelativeLayout topBar;
        public LinearLayout bottomBar;
        public ImageView backButton, shareButton, praiseButton, contentButton, saveButton;
        public TextView fromText, numText, dateText, contentText, praiseText, centerText;
        public TextView pageText, rankingText;
        public LinearLayout waitLayout;
        public PraiseHandler praiseHandler;
        public boolean contentExpanded = false;
        public int position;
        public ProgressBar praiseProgress;

        /**
         * Copies the cached image file of the shown entry into the "beautiful_library_photo"
         * directory, then adds the copy to the media store. It depends on the cache file written
         * in onActivityCreated, so it reports failure while the image is still loading.
         */
        private void saveImage() {
            BriraLinInfo briraLinInfo = libsInfoList.get(position).get("briraLinInfo");
            // Target name is school, user and number joined by underscores. School "A", user "B"
            // and number "7" give "A_B_7.jpg".
            String userName = briraLinInfo.getSchoolName().toString() + "_" + briraLinInfo.getUserName()
                    + "_" + briraLinInfo.getNumber() + ".jpg";
            File fileDir = FileManager.getInstance().getDir("beautiful_library_photo");
            // Strips the "{type}" placeholder so the cache path matches the one onActivityCreated
            // used.
            String imgUrl = briraLinInfo.getImageUrl().replace("{type}", "");
            String imageName = ImageCacheUtils.getCachePath(imgUrl, "");
            // Decodes the cached file only to confirm it is there and readable; the copy below
            // uses the file itself, not this bitmap.
            Bitmap bitmap = imageLoader.loadImageSync("file://" + imageName, new ImageSize(DensityUtils.getScreenWidth(getApplicationContext()),
                    DensityUtils.getScreenHeight(getApplicationContext())));

            if (StringUtils2.isEmpty(briraLinInfo.getImageUrl()) || bitmap == null) {
                ToastUtils.show(getApplicationContext(), defaultText);
            } else {
                if (bitmap != null) {
                    String fromFileName = ImageCacheUtils.getCachePath(imgUrl, "");
                    // Without mounted external storage the method ends silently, with no toast.
                    if (Environment.getExternalStorageState()
                            .equals(android.os.Environment.MEDIA_MOUNTED)) {
                        StringBuffer sb = new StringBuffer(fileDir.getAbsolutePath());
                        sb.append("/").append(userName);
                        String toFileName = sb.toString();
                        if (StringUtils2.isEmpty(fromFileName) || StringUtils2.isEmpty(toFileName)) {
                            return;
                        }
                        File from = new File(fromFileName);
                        File to = new File(toFileName);
                        // An existing file with the same name counts as already saved and is not
                        // overwritten.
                        if (to.exists()) {
                            ToastUtils.show(getApplicationContext(), "图片已成功保存为" + toFileName);
                            return;
                        }
                        if (!to.exists()) {
                            try {
                                FileUtils.copyFile(from, to);
                                // A failed media store insert is only logged. The copied file
                                // stays, and success is still reported.
                                try {
                                    MediaStore.Images.Media.insertImage(host.getContentResolver(),
                                            to.getAbsolutePath(), to.getName(), "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.show(getApplicationContext(), "图片已成功保存为" + toFileName);
                            } catch (Exception e) {
                                System.err.println(e);
                                e.printStackTrace();
                                ToastUtils.show(getApplicationContext(), defaultText);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Created in onActivityCreated with the no-argument constructor, so it is bound to the
         * main thread's looper. The worker in submitPraise posts its result here so views are only
         * touched on that thread.
         */
        public class PraiseHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // 隐藏进度条
                    praiseButton.setVisibility(View.VISIBLE);
                    praiseProgress.setVisibility(View.INVISIBLE);

                    // The server's reply text as returned by BestLibsApi.addGood.
                    String message = (String) msg.obj;
                    // A leading "$" marks a successful like
                    if (message.startsWith("$")) {
                        // Removes every "$" in the text, not only the leading one, before it is
                        // shown.
                        message = message.replace("$", "");
                        host.goodAdded = true;
                        BriraLinInfo briraLinInfo = libsInfoList.get(position).get("briraLinInfo");
                        // Updates both the label and the shared entry, so a page rebuilt from the
                        // same list keeps the new count. For example, a count of 5 becomes 6 in
                        // both places.
                        int count = briraLinInfo.getGoodSize();
                        praiseText.setText("" + (count + 1));
                        briraLinInfo.setGoodSize(count + 1);
                    }
                    // The reply is shown whether or not the like succeeded.
                    ToastUtils.show(getApplicationContext(), message);
                }
            }
        }

        /**
         * Checks the network first, then whether the user is a guest, whom it sends to login. Only
         * then does it show progress and send the request.
         */
        private void praise() {
            boolean networkConnected = NetworkUtils2.isNetworkAvailable(getApplicationContext());
            if (!networkConnected) {
                ToastUtils.showNoNetwork(getApplicationContext());
                return;
            }
            if (!AccountManager.getInstance().isGuest()) {
                BriraLinInfo briraLinInfo = libsInfoList.get(position).get("briraLinInfo");
                // addGoodPosterUrl is a format string filled with the entry's id.
                String requestUrl = String.format(ApiUrls.addGoodPosterUrl, briraLinInfo.getId());
                // 显示进度条
                praiseButton.setVisibility(View.INVISIBLE);
                praiseProgress.setVisibility(View.VISIBLE);
                submitPraise(requestUrl);
            } else {
                AccountManager.getInstance().toLogin();
            }
        }

        private void submitPraise(final String url) {
            // Runs the network call off the main thread. The message uses what 0, the only code
            // the handler acts on.
            new Thread() {
                @Override
                public void run() {
                    String message = BestLibsApi.addGood((url));
                    praiseHandler.obtainMessage(0, message).sendToTarget();
                }

                ;
            }.start();
        }

        /**
         * Builds a separate page carrying the same "position" argument bundle that getItem uses;
         * this instance is left unchanged.
         */
        public ImageDetailFragment createForPosition(int position) {
            ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            imageDetailFragment.setArguments(args);

            return imageDetailFragment;
        }

        /**
         * A null bitmap is ignored, so the wait indicator stays up. Sharing is offered only for
         * entries whose isCheck is 1.
         */
        private void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {

                waitLayout.setVisibility(View.GONE);
                photoView.setImageBitmap(bitmap);
                photoView.setTag(Integer.valueOf(1));
                BriraLinInfo briraLinInfo = libsInfoList.get(position).get("briraLinInfo");
                if (briraLinInfo.getIsCheck() == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }
        }

        public PhotoView photoView;
        public boolean imageOnly;
        /**
         * Shared loader from ImageLoader2, used both for the synchronous cache read and the
         * asynchronous network load.
         */
        public ImageLoader imageLoader = ImageLoader2.getInstance();

        /**
         * Returns only the count of the largest unit still under its limit, with no unit text.
         * Under 60 s it gives a fixed text; otherwise it tries minutes under 60, hours under 24,
         * days under 30, and 30-day months under 12, else 360-day years. For example, 7200 s gives
         * 120 minutes, so it returns hours as "2". 400 days gives 13 months, so it returns years,
         * 400 / 360, as "1".
         */
        private String formatElapseText(long secondsElapsed) {
            if (secondsElapsed < 60) {
                return "刚刚";
            }

            int minutesElapsed = (int) secondsElapsed / 60;
            if (minutesElapsed < 60) {
                return minutesElapsed + "";
            }

            int hoursElapsed = (int) (secondsElapsed / 60 / 60);
            if (hoursElapsed < 24) {
                return hoursElapsed + "";
            }

            int daysElapsed = (int) secondsElapsed / 60 / 60 / 24;
            if (daysElapsed < 30) {
                return daysElapsed + "";
            }

            int monthsElapsed = (int) (secondsElapsed / 60 / 60 / 24 / 30);
            if (monthsElapsed < 12) {
                return monthsElapsed + "";
            }

            return (int) (secondsElapsed / 60 / 60 / 24 / 30 / 12) + "";
        }

        /**
         * Copies the host's list and source here, before any view exists. This is the only way a
         * page gets its data.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            host = (BestBeautifulLibImageActivity) context;
            libsInfoList = host.libsInfoList;
            fromSource = host.fromSource;
        }

        /**
         * Goes through the host, so it only works while the fragment is attached.
         */
        private Context getApplicationContext() {
            return host.getApplicationContext();
        }

        /**
         * Runs after onCreateView, so every view field is already set. Index 2 of 10 entries
         * labels the page "3/10".
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            praiseHandler = new PraiseHandler();
            position = getArguments().getInt("position");
            pageText.setText((position + 1) + "/" + libsInfoList.size());
            BriraLinInfo briraLinInfo = libsInfoList.get(position).get("briraLinInfo");
            // Sharing stays hidden until showBitmap decides from the loaded entry.
            shareButton.setVisibility(View.GONE);
            // With no image URL the page is image-only: a stretched default background, no wait
            // indicator since nothing will load, and no save button.
            if (StringUtils2.isEmpty(briraLinInfo.getImageUrl())) {
                waitLayout.setVisibility(View.GONE);
                photoView.setBackgroundResource(R.drawable.best_libs_img_default_bg_xml);
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageOnly = true;
                saveButton.setVisibility(View.GONE);
            } else {
                imageOnly = false;
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                final String imageUrl = briraLinInfo.getImageUrl().replace("{type}", "");
                int screenWidth = DensityUtils.getScreenWidth(getApplicationContext());
                int screenHeight = DensityUtils.getScreenHeight(getApplicationContext());

                // The stripped URL is turned into a local cache path, and that file is tried first
                // at screen size.
                String modifiedImageUrl = ImageCacheUtils.getCachePath(imageUrl, "");
                Bitmap bitmap = imageLoader.loadImageSync("file://" + modifiedImageUrl, new ImageSize(screenWidth, screenHeight));
                if (bitmap != null) {
                    showBitmap(bitmap);
                } else {
                    final String cachePath = modifiedImageUrl;
                    // On a cache miss, the stripped URL is loaded asynchronously. The result is
                    // shown and written to the cache path, so a later visit or saveImage finds the
                    // file.
                    imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        showBitmap(loadedImage);
                                        BitmapUtils.saveBitmap(loadedImage, cachePath);
                                    }
                                }
                            }
                    );
                }
            }
            // An image-only page shows the text centered over the default background. Otherwise
            // the text goes into the bottom panel and toggleContentPanel runs once, so
            // contentExpanded is true after that first animation ends.
            if (!StringUtils2.isEmpty(briraLinInfo.getContent())) {
                if (imageOnly) {
                    centerText.setText(briraLinInfo.getContent());
                    centerText.setVisibility(View.VISIBLE);
                    contentButton.setVisibility(View.GONE);
                } else {
                    contentText.setText(briraLinInfo.getContent());
                    contentButton.setVisibility(View.VISIBLE);
                    toggleContentPanel();
                }
            } else {
                centerText.setVisibility(View.GONE);
                contentButton.setVisibility(View.GONE);
            }

            StringBuffer buffer = new StringBuffer(defaultText);
            if (!StringUtils2.isEmpty(briraLinInfo.getSchoolName())) {
                buffer.append(briraLinInfo.getSchoolName());
            }
            if (!StringUtils2.isEmpty(briraLinInfo.getUserName())) {
                // For an empty source, the signed-in account's name replaces the entry's user
                // name, and only when the entry has one. Three spaces separate school and name.
                if (fromSource.equals("")) {
                    buffer.append("   " + AccountManager.getInstance().getAccount().getName());
                } else {
                    buffer.append("   " + briraLinInfo.getUserName());
                }
            }
            fromText.setText(buffer);
            fromText.setVisibility(View.VISIBLE);
            if (!StringUtils2.isEmpty(briraLinInfo.getOrders())) {
                rankingText.setText(defaultText + briraLinInfo.getOrders());
                rankingText.setVisibility(View.VISIBLE);
            } else {
                rankingText.setVisibility(View.GONE);
            }
            if (!StringUtils2.isEmpty(briraLinInfo.getNumber())) {
                numText.setText(defaultText + briraLinInfo.getNumber());
                numText.setVisibility(View.VISIBLE);
            } else {
                numText.setVisibility(View.GONE);
            }
            // Treated as milliseconds since the epoch: it is subtracted from currentTimeMillis and
            // divided by 1000. An entry inserted two hours ago gives 7200 s and the label "2";
            // zero or below hides the label.
            long insertTime = briraLinInfo.getInsertTime();
            if (insertTime > 0) {
                String text = formatElapseText((System.currentTimeMillis() - insertTime) / 1000);
                dateText.setText(defaultText + text);
                dateText.setVisibility(View.VISIBLE);
            } else {
                dateText.setVisibility(View.GONE);
            }

            praiseText.setText(defaultText + briraLinInfo.getGoodSize());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent. The wait indicator starts visible until showBitmap or the
            // image-only branch hides it.
            rootView = inflater.inflate(R.layout.image_detail_fragment, null);
            photoView = ((PhotoView) rootView.findViewById(R.id.imageView));
            topBar = ((RelativeLayout) rootView.findViewById(R.id.rlTopBar));
            bottomBar = ((LinearLayout) rootView.findViewById(R.id.rlBottomBar));
            backButton = (ImageView) rootView.findViewById(R.id.ivBack);
            shareButton = (ImageView) rootView.findViewById(R.id.ivShare);
            praiseButton = (ImageView) rootView.findViewById(R.id.ivPraise);
            saveButton = (ImageView) rootView.findViewById(R.id.ivSave);
            contentButton = (ImageView) rootView.findViewById(R.id.ivContent);
            fromText = (TextView) rootView.findViewById(R.id.tvFrom);
            numText = (TextView) rootView.findViewById(R.id.tvNum);
            dateText = (TextView) rootView.findViewById(R.id.tvDate);
            contentText = (TextView) rootView.findViewById(R.id.tvContent);
            waitLayout = (LinearLayout) rootView.findViewById(R.id.llWait);
            waitLayout.setVisibility(View.VISIBLE);
            praiseText = (TextView) rootView.findViewById(R.id.tvPraise);
            centerText = (TextView) rootView.findViewById(R.id.tvCenter);
            pageText = (TextView) rootView.findViewById(R.id.tvPage);
            rankingText = (TextView) rootView.findViewById(R.id.tvRanking);
            praiseProgress = (ProgressBar) rootView.findViewById(R.id.pbPraise);
            // The fragment is the single listener for every control and chooses by view id in
            // onClick.
            photoView.setOnClickListener(ImageDetailFragment.this);
            photoView.setOnPhotoTapListener(ImageDetailFragment.this);
            backButton.setOnClickListener(ImageDetailFragment.this);
            shareButton.setOnClickListener(ImageDetailFragment.this);
            praiseButton.setOnClickListener(ImageDetailFragment.this);
            contentButton.setOnClickListener(ImageDetailFragment.this);

            saveButton.setOnClickListener(ImageDetailFragment.this);
            return rootView;
        }

        @Override
        public void onClick(View view) {
            // Only back, like, content and save have cases here.
            switch (view.getId()) {
                case R.id.ivBack: {
                    host.onBackPressed();
                    break;
                }
                case R.id.ivPraise: {
                    praise();
                    break;
                }
                case R.id.ivContent: {
                    toggleContentPanel();
                    break;
                }
                case R.id.ivSave: {
                    saveImage();
                    break;
                }
            }
        }

        private void toggleContentPanel() {
            // Builds a HeightAnimation on the bottom bar with 150dp converted to pixels.
            // contentExpanded flips only when the animation ends.
            Animation anim = new HeightAnimation(bottomBar, 500,
                    DensityUtils.dp2px(getApplicationContext(), 150.0F));
            anim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabled while animating so a second toggle cannot start halfway. The icon
                    // is picked from the state before the flip: up while expanded, down while
                    // collapsed.
                    contentButton.setClickable(false);
                    if (contentExpanded) {
                        contentButton.setImageResource(R.drawable.best_libs_iv_up);
                    } else {
                        contentButton.setImageResource(R.drawable.best_libs_iv_down);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentButton.setClickable(true);
                    contentExpanded = !contentExpanded;
                }
            });
            bottomBar.startAnimation(anim);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // The top bar's visibility stands for all three views. When showing, they are made
            // visible before the fade-in animations start.
            if (topBar.getVisibility() == View.VISIBLE) {
                AnimationUtils.hideWithAnimation(topBar, R.anim.alpha_fade_out);
                AnimationUtils.hideWithAnimation(bottomBar, R.anim.alpha_fade_out);
                AnimationUtils.hideWithAnimation(pageText, R.anim.alpha_fade_out);
            } else {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                pageText.setVisibility(View.VISIBLE);

                AnimationUtils.showWithAnimation(topBar, R.anim.alpha_fade_in);
                AnimationUtils.showWithAnimation(bottomBar, R.anim.alpha_fade_in);
                AnimationUtils.showWithAnimation(pageText, R.anim.alpha_fade_in);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the view's reference to the loaded bitmap when the page is destroyed.
            if (photoView != null) {
                photoView.setImageDrawable(null);
            }
        }
    }
}
