/*
 * Turns WebView chrome events into app UI: JavaScript alert and confirm dialogs, a geolocation
 * prompt, full-screen video through a custom view laid over the window's decor view, and file
 * inputs served by system pickers, cameras and recorders. A file request enters through
 * onShowFileChooser or startFileChooser, which stores the pending callback inherited from
 * ChromeClientDelegate. dispatchChooserRequest then picks an intent from the stored acceptType
 * field or from the passed type, often after a runtime permission request through RxPermissions.
 * Every launch uses request code 12, and camera intents record their output URI in captureUri. A
 * second request is dropped while a callback is pending.
 */
package app.webview.client;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fanzhou.R;

import com.tbruyelle.rxpermissions2.RxPermissions;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.main.config.AppPaths;
import app.common.util.ToastUtils;
import app.AppConfig2;
import app.common.util.StringUtils2;

import java.io.File;

public class FileChooserChromeClient extends ChromeClientDelegate {
    /**
     * Values of the acceptType field that the switch in dispatchChooserRequest matches; any other
     * non-empty value takes its default branch.
     */
    public static final String IMAGE_TYPE = "image";
    public static final String IMAGE_FILE_TYPE = "image_file";
    public static final String FILE_TYPE = "file";

    public Activity activity;
    public View customView;
    public CustomViewCallback customViewCallback;
    /**
     * Read in onShowCustomView before going full screen and put back by onHideCustomView.
     */
    public int savedOrientation;
    public int savedSystemUiVisibility;
    /**
     * Compared with the type passed in when the acceptType field is empty, and also set as the
     * type on the capture and recorder intents built below.
     */
    public final String imageMimeType = "image/*";
    public final String videoMimeType = "video/*";
    public final String audioMimeType = "audio/*";


    public FileChooserChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        return super.onConsoleMessage(cm);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
            final String origin, final GeolocationPermissions.Callback callback) {
        // When this activity is embedded in a parent activity, the dialog is built on the parent.
        // Passing false as the last argument to invoke means the answer is not retained, so the
        // page is asked again on later requests.
        Activity ctx = activity.getParent() == null ? activity : activity.getParent();
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);
        dialogBuilder.setMessage(origin + "\nwants to use your location");
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        // Not cancelable, so the prompt can only close through a button that answers the callback.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @Override
    public void onHideCustomView() {
        // Needs a custom view to be showing: customViewCallback is set only in onShowCustomView
        // and is cleared at the end of this method.
        customViewCallback.onCustomViewHidden();
        if (null != webPage && null != webPage.getTitleView()) {
            webPage.getTitleView().setVisibility(View.VISIBLE);
        }

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.setBackgroundColor(Color.TRANSPARENT);
        decor.removeView(customView);
        customView = null;
        // Restores the system UI flags and orientation saved by onShowCustomView, undoing the
        // immersive full screen and forced landscape.
        activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        activity.setRequestedOrientation(savedOrientation);
        customViewCallback = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        // Returning true tells the WebView that this client shows the dialog. The page's script
        // stays blocked until result is confirmed, and the dialog can only be closed with the OK
        // button, which confirms it.
        Activity ctx = activity.getParent() == null ? activity : activity.getParent();
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // Same pattern as onJsAlert: OK confirms and the negative button cancels, so the page's
        // confirm() gets true or false.
        Activity ctx = activity.getParent() == null ? activity : activity.getParent();
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title goes to pageListener only when no fixed page URL was set and the page sent a
        // non-empty title; pageListener must be non-null in that case.
        if (StringUtils2.isEmpty(pageUrl) && !StringUtils2.isEmpty(title)) {
            pageListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // a custom view is already shown: hide it and ignore the new one
        if (customView != null) {
            onHideCustomView();
            return;
        }
        // State is saved before anything changes, so onHideCustomView can restore it.
        customView = view;
        savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        savedOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;
        if (null != webPage && null != webPage.getTitleView()) {
            webPage.getTitleView().setVisibility(View.GONE);
        }

        // Added to the decor view at MATCH_PARENT size over a black background, so it covers the
        // whole window.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.setBackgroundColor(Color.BLACK);
        decor.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE); // hide status bar and nav bar
        // Full-screen content is forced to landscape, whatever the saved orientation was.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    //For Android  >= 5.0
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Adapts the single-URI callback used by startFileChooser to the array callback of this
        // API: a URI becomes a one-element array and null becomes an empty array.
        final ValueCallback<Uri> uploadMessage = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                try {
                    Uri[] receivedUris;
                    if (uri != null) {
                        receivedUris = new Uri[1];
                        receivedUris[0] = uri;
                    } else {
                        receivedUris = new Uri[0];
                    }
                    filePathCallback.onReceiveValue(receivedUris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            String[] inputTypes = fileChooserParams.getAcceptTypes();
            String type = inputTypes[0];

            startFileChooser(uploadMessage, type);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void launchCamera() {
        // Photo capture needs both the storage-read and camera permissions. Without them it only
        // requests them, with request code 0, and launches nothing.
        int permissionStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionStorage == PackageManager.PERMISSION_GRANTED
                && permissionCamera == PackageManager.PERMISSION_GRANTED) {
            File path = new File(AppPaths.rootPath + "images/");
            // The photo is named by the current time in milliseconds under images/ below
            // AppPaths.rootPath, and its folder is created when missing.
            File imageFile = new File(path, System.currentTimeMillis() + ".jpg");
            String dirPath = imageFile.getParentFile().getAbsolutePath();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                imageFile.getParentFile().mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            // FileProvider turns the file into a content URI that the camera app can write to. The
            // authority is the application id plus .appFileProvider and must name a provider
            // configured for this folder, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, AppConfig2.applicationId + ".appFileProvider", imageFile);
            captureUri = uri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, 12);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    public void startFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // A pending callback means a chooser is already open, so the new request is dropped
        // without answering its callback.
        if (uploadCallback != null) {
            return;
        }
        uploadCallback = callback;
        // Cleared so that only a camera launched for this request sets it.
        captureUri = null;
        dispatchChooserRequest(acceptType);
    }

    private void dispatchChooserRequest(String acceptType) {
        if (StringUtils2.isEmpty(acceptType) && StringUtils2.isEmpty(this.acceptType)) {
            launchAnyFileChooser();
        } else if (!StringUtils2.isEmpty(this.acceptType)) {
            switch (this.acceptType) {
                case IMAGE_TYPE:
                    // request emits one boolean, true only when every listed permission is
                    // granted. On false the pending callback receives null and is cleared, so
                    // later requests are accepted again.
                    new RxPermissions((FragmentActivity) activity)
                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    launchImagePick();
                                } else {
                                    ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_record_audio));
                                    uploadCallback.onReceiveValue(null);
                                    uploadCallback = null;
                                }
                            });
                    break;
                // Same permission flow as IMAGE_TYPE, but it opens an image-only content picker
                // with a camera option.
                case IMAGE_FILE_TYPE:
                    new RxPermissions((FragmentActivity) activity)
                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    launchImageFileChooser();
                                } else {
                                    ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_record_audio));
                                    uploadCallback.onReceiveValue(null);
                                    uploadCallback = null;
                                }
                            });
                    break;
                // Plain files need no runtime permission here, so the chooser opens at once.
                case FILE_TYPE:
                    launchFileChooser();
                    break;
                // Any other field value gets a mixed chooser of files, camera, video and sound
                // recorder, which needs the audio, storage and camera permissions together.
                default:
                    new RxPermissions((FragmentActivity) activity)
                            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    launchMixedChooser();
                                } else {
                                    ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_record_audio));
                                    uploadCallback.onReceiveValue(null);
                                    uploadCallback = null;
                                }
                            });
                    break;
            }
        } else if (StringUtils2.isEmpty(this.acceptType) && !StringUtils2.isEmpty(acceptType)) {
            // requestEach emits one result per listed permission, so each branch here gets a
            // single result.
            if (StringUtils2.isEqual(imageMimeType, acceptType)) {
                new RxPermissions((FragmentActivity) activity)
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(result -> {
                            if (result.granted) {
                                launchCamera();
                            } else {
                                ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_camera));
                                uploadCallback.onReceiveValue(null);
                                uploadCallback = null;
                            }
                        });
            } else if (StringUtils2.isEqual(videoMimeType, acceptType)) {
                // Video capture asks only for the camera permission.
                new RxPermissions((FragmentActivity) activity)
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(result -> {
                            if (result.granted) {
                                launchVideoCapture();
                            } else {
                                ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_camera));
                                uploadCallback.onReceiveValue(null);
                                uploadCallback = null;
                            }
                        });
            } else if (StringUtils2.isEqual(audioMimeType, acceptType)) {
                new RxPermissions((FragmentActivity) activity)
                        .requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe(result -> {
                            if (result.granted) {
                                launchAudioRecorder();
                            } else {
                                ToastUtils.show(activity, activity.getResources().getString(R.string.public_permission_record_audio));
                            }
                        });
            } else {
                // Any other type, such as application/pdf, falls back to the unfiltered any-file
                // picker.
                launchAnyFileChooser();
            }
        }
    }

    public void launchAudioRecorder() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(audioMimeType);

        Intent chooserIntent = createChooserIntent(createRecordSoundIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Shows a chooser of the media-store image picker plus a camera option; see
     * createImagePickIntent.
     */
    public void launchImagePick() {
        activity.startActivityForResult(createImagePickIntent(), 12);
    }

    public void launchVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(videoMimeType);

        Intent chooserIntent = createChooserIntent(createVideoCaptureIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Wrapped in a chooser with no extra options, so the user picks among the apps that handle
     * GET_CONTENT for any type.
     */
    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        Intent chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Unlike launchFileChooser, this sends GET_CONTENT directly without a chooser wrapper, so the
     * system may go straight to a default handler.
     */
    public void launchAnyFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 12);
    }

    public void launchMixedChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // Offers camera, video and sound recording next to the any-type content picker.
        Intent chooserIntent = createChooserIntent(createCameraIntent(), createVideoCaptureIntent(), createRecordSoundIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    private void launchImageFileChooser() {
        // GET_CONTENT limited to images, with the camera as an extra option in the chooser.
        Intent mixFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mixFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mixFileIntent.setType("image/*");

        Intent extraIntent = createCameraIntent();
        Intent chooserIntent = createChooserIntent(extraIntent);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, mixFileIntent);
        activity.startActivityForResult(chooserIntent, 12);
    }

    private Intent createImagePickIntent() {
        // ACTION_PICK on the external images collection is the primary option and the camera is
        // the extra one.
        Intent primaryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent extraIntent = createCameraIntent();
        Intent chooserIntent = createChooserIntent(extraIntent);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, primaryIntent);
        return chooserIntent;
    }

    /**
     * Same file and URI setup as launchCamera, but it returns the intent for a chooser instead of
     * starting it. captureUri is set as soon as the intent is built, before the user picks any
     * option. Without both permissions it requests them and returns null.
     */
    private Intent createCameraIntent() {
        int permissionStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionStorage == PackageManager.PERMISSION_GRANTED
                && permissionCamera == PackageManager.PERMISSION_GRANTED) {
            File path = new File(AppPaths.rootPath + "images/");
            File pictureFile = new File(path, System.currentTimeMillis() + ".jpg");
            String dirPath = pictureFile.getParentFile().getAbsolutePath();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                pictureFile.getParentFile().mkdirs();
            }

            Uri uri = FileProvider.getUriForFile(activity, AppConfig2.applicationId + ".appFileProvider", pictureFile);
            captureUri = uri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            return intent;
        }

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);

        return null;
    }

    private Intent createRecordSoundIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * extraIntents become EXTRA_INITIAL_INTENTS, listed ahead of the apps that match the primary
     * intent, which callers add as EXTRA_INTENT afterwards. The title is fixed English text.
     */
    private Intent createChooserIntent(Intent... extraIntents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooserIntent;
    }

    /**
     * Passing an empty type leaves the choice to the acceptType field, or to the any-file picker
     * when that is also empty.
     */
    public void startDefaultFileChooser(ValueCallback<Uri> callback) {
        startFileChooser(callback, "");
    }

    public void startFileChooserWithMode(ValueCallback<Uri> callback, String acceptType, String mode) {
        startFileChooser(callback, acceptType);
    }
}
