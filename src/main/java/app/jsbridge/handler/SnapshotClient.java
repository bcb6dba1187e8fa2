package app.jsbridge.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.fanzhou.common.AlbumItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fanzhou.ui.WebClient;

import app.main.config.AppPaths;
import app.course.event.CaptureConfigEvent;
import app.note.upload.UploadTaskHelper;
import app.common.util.ToastHelper;
import app.jsbridge.JsClientName;
import app.jsbridge.ScreenCaptureHelper;
import app.record.screen.ScreenRecordManager;
import app.share.ui.ShareHelper;
import app.core.mobile.forward.ForwardHelper;
import app.base.file.FileManager;
import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.common.utils.CommonUtils;

/**
 * 作用：快照功能
 */

@JsClientName(name = "CLIENT_SNAPSHOT")
public class SnapshotClient extends BaseJsClient {

    public final static int REQUEST_SCREEN_CAPTURE = 0xff00;
    public final static int REQUEST_PICK_IMAGE = 0xff01;
    public final static String CLIENT_SNAPSHOT = "CLIENT_SNAPSHOT";

    public Intent projectionIntent;
    public int resultCode;

    public Activity hostActivity;
    public final WebClient client;
    public String outputImagePath;

    public String cachedImagePath;

    public int internalTime = 0;
    public int currentInternalTime = 0;
    public int enableFlag = 0; // 是否生效
    private int LIVE = 3;
    private int IMAGE = 2;
    private int SHARE = 1;
    private int DEFAULT = 0;

    public String funConfig = "";

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Screenshot handler. type 0 saves and returns the file to JS, 1 shares it, 2 opens image
     * picking, 3 only adjusts the periodic capture interval.
     */
    public SnapshotClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
        this.client = webClient;
        shareHelper = new ShareHelper();
    }

    public ScreenCaptureHelper.CaptureListener captureListener = new ScreenCaptureHelper.CaptureListener() {
        @Override
        public void onStart() {
            // Live-timer captures (type 3) never show or hide the loading indicator.
            if (snapshotType != LIVE) {
                client.showLoading();
            }
        }

        @Override
        public void onCaptured(String path) {
            if (hostActivity == null || hostActivity.isFinishing()) {
                return;
            }

            // The share branch forwards outputImagePath rather than the path passed in.
            if (snapshotType == SHARE) {
                shareImage();
            } else if (snapshotType == DEFAULT) {
                sendSnapshotFile(path);
                saveToGallery(path);
            } else if (snapshotType == IMAGE) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(path);
                ArrayList<AlbumItem> items = new ArrayList<>();
                items.add(item);
                shareHelper.shareImages(hostActivity, items, REQUEST_PICK_IMAGE);
            }

            if (snapshotType != LIVE) {
                client.hideLoading();
            }

        }

        @Override
        public void onError(String msg) {
            if (snapshotType != LIVE) {
                client.hideLoading();
            }
        }
    };

    /**
     * A copy under a timestamped .jpg name is registered in the gallery; the original capture file
     * stays where it was.
     */
    private void saveToGallery(String path) {
        File rootDir = FileManager.getInstance().getDir("chaoxingmobile_images");
        File targetFile = new File(rootDir, System.currentTimeMillis() + ".jpg");
        CommonUtils.copyFile(new File(path), targetFile);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, targetFile.getAbsolutePath());
        activity.getContentResolver().
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public final ShareHelper shareHelper;

    public ScreenRecordManager.ConfigCallback configCallback = new ScreenRecordManager.ConfigCallback() {
        @Override
        public void onConfigRequest() {
            ScreenCaptureConfig screenCaptureConfig = new ScreenCaptureConfig();
            screenCaptureConfig.setFunconfig(funConfig);
            screenCaptureConfig.setEnable(1);
            screenCaptureConfig.setInternal(currentInternalTime);
            EventBus.getDefault().post(new CaptureConfigEvent(screenCaptureConfig));
        }
    };

    private void sendSnapshotFile(String path) {

        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            String filename = file.getName();
            JSONArray filesObj = new JSONArray();
            JSONObject fileObj = new JSONObject();
            // The extension is the text after the last dot; with no dot the whole name is used and
            // the MIME lookup can return null.
            String postfix = filename.substring(filename.lastIndexOf(".") + 1);
            fileObj.put("name", filename);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(postfix);
            fileObj.put("type", mimeType);
            String data = UploadTaskHelper.encodeFile(path);

            fileObj.put("data", data);
            filesObj.put(fileObj);
            JSONObject res = new JSONObject();
            res.put("files", filesObj);
            triggerJs(CLIENT_SNAPSHOT, res.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendImagesResult(String images) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("files", images);
            String result = jsonObject.toString();
            triggerJs(getClientName(), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen capture needs LOLLIPOP or later. A running recording is reused without a projection
     * token; otherwise permission is requested once and the granted intent is kept for later
     * captures.
     */
    private void startCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ScreenCaptureHelper.getInstance().isRecording()) {
                ScreenCaptureHelper.getInstance().start(hostActivity.getApplicationContext(), null, captureListener, outputImagePath, "");
            } else if (projectionIntent == null || resultCode != Activity.RESULT_OK) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) hostActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);

            } else {
                ScreenCaptureHelper.getInstance().start(hostActivity.getApplicationContext(), projectionIntent, captureListener, outputImagePath, cachedImagePath);
            }
        } else {
            ToastHelper.show(hostActivity, "版本过低,无法截屏");
        }
    }


    /**
     * 获取截屏图片的存储地址
     */
    private void prepareOutputPath() {
        long time = System.currentTimeMillis();
        String path = AppPaths.rootPath + File.separator + "images" + File.separator + time + ".png";
        outputImagePath = path;
    }


    private void shareImage() {
        client.hideLoading();
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(outputImagePath);
        pictureInfoList.add(pictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        ForwardHelper.forward(hostActivity, 2, sourceData, null, 0);
    }

    @Override
    public void handle(String params) {

        if (StringUtils2.isEmpty(params)) {
            return;
        }

        // snapshotType is overwritten on every call, so a capture still in flight is handled with
        // the type of the latest request.
        try {
            JSONObject jsonObject = new JSONObject(params);
            snapshotType = jsonObject.optInt("type");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // internalTime and enableFlag keep their previous values when data is absent.
            if (dataObj != null) {
                internalTime = dataObj.optInt("internalTime", 0);
                funConfig = dataObj.optString("funconfig");
                enableFlag = dataObj.optInt("enable", 0);
            }
            // For sharing, captureLiteUrl starts the capture once the image is available.
            if (snapshotType == SHARE) {
                String litUrl = jsonObject.optString("litUrl");
                prepareOutputPath();
                captureLiteUrl(litUrl);
            } else if (snapshotType == DEFAULT || snapshotType == IMAGE) {
                prepareOutputPath();
                startCapture();
            } else if (snapshotType == LIVE) {
                updateInternalTimer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int snapshotType = 0;

    /**
     * A cached image for the URL is reused if its file exists; otherwise the image is downloaded,
     * saved under cachePath and the capture started after that.
     */
    private void captureLiteUrl(String liteUrl) {
        final String cachePath = ImageCacheUtils.getCachePath(liteUrl);
        if (!StringUtils2.isEmpty(cachePath)) {
            File file = new File(cachePath);
            if (file != null && file.exists()) {
                cachedImagePath = cachePath;
                startCapture();
                return;
            }
        }
        Glide.with(hostActivity).asBitmap().load(liteUrl)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            ImageLoader2.saveBitmap(resource, cachePath);
                            cachedImagePath = cachePath;
                            client.hideLoading();
                            startCapture();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            client.hideLoading();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }


    /**
     * Loading is hidden for every result, including a cancelled permission request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        client.hideLoading();
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            projectionIntent = data;
            this.resultCode = resultCode;
            ScreenCaptureHelper.getInstance().attach(getStatusBarHeight(hostActivity));

            ScreenCaptureHelper.getInstance().start(hostActivity.getApplication(),
                    projectionIntent, captureListener, outputImagePath, cachedImagePath);
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // Picking always answers JS: images on success, an empty string on cancel or missing
            // data.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String images = data.getStringExtra("images");
                    sendImagesResult(images);
                } else {
                    sendImagesResult("");
                }
            } else {
                sendImagesResult("");
            }
        }
    }

    /**
     * The first positive interval starts the timer config; a later, different positive interval
     * restarts it. Zero or an unchanged interval does nothing, so enableFlag changes alone are
     * ignored.
     */
    private void updateInternalTimer() {
        if (currentInternalTime > 0 && internalTime > 0 && internalTime != currentInternalTime) {
            currentInternalTime = internalTime;
            if (enableFlag == 1) {
                ScreenRecordManager.getInstance().stopTimer();
                ScreenRecordManager.getInstance().setInterval(currentInternalTime);
                ScreenRecordManager.getInstance().setConfigCallback(configCallback);
            } else {
                ScreenRecordManager.getInstance().stopTimer();
                ScreenRecordManager.getInstance().setConfigCallback(null);
            }
        } else if (internalTime > 0 && currentInternalTime == 0) {
            currentInternalTime = internalTime;
            if (enableFlag == 1) {
                ScreenRecordManager.getInstance().setInterval(currentInternalTime);
                ScreenRecordManager.getInstance().setConfigCallback(configCallback);
            } else {
                ScreenRecordManager.getInstance().stopTimer();
                ScreenRecordManager.getInstance().setConfigCallback(null);
            }
        }

    }

    @Override
    public void destory() {
        super.destory();
        ScreenRecordManager.getInstance().stopTimer();
        ScreenRecordManager.getInstance().release();
        ScreenCaptureHelper.getInstance().release();
    }


    /**
     * Returns -1 when the platform has no status_bar_height resource.
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
