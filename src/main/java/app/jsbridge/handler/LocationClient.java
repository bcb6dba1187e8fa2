/*
 * Answers a JS location request with one JSON result. handle registers a single-shot callback on
 * the LocationUtils singleton and asks for coarse and fine location permission. startLocation is
 * called only from the permission subscriber, and only when permission is granted and a location
 * service is on. Both success and failure callbacks post the JSON to the main thread and send it
 * to the page under clientName. If permission is denied, a dialog leads to app settings, and
 * returning from there requests permission again. destory stops locating.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.fanzhou.ui.WebClient;

import com.tbruyelle.rxpermissions2.RxPermissions;
import app.mobile.ui.dialog.AlertDialogBuilder;
import common.util.CommonUtil;
import app.common.util.ToastUtils;
import app.jsbridge.JsClientName;
import app.location.util.LocationServiceChecker;

import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 获取精确定位
 */
@JsClientName(name = "CLIENT_USER_LOCATION")
public class LocationClient extends BaseJsClient {
    /**
     * Passed to startForResult by openAppSettings; onActivityResult matches it and requests
     * permission again.
     */
    public static final int REQUEST_CODE_APP_SETTINGS = 16529;
    /**
     * Callbacks can come from any thread, so each result is posted here before triggerJs runs on
     * the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocationClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void handle(String arg) {
        // Nothing is requested or reported once the activity is finishing.
        if (activity.isFinishing()) return;
        startLocating();
    }

    @Override
    public void destory() {
        LocationUtils.getInstance(getViewerFragment().getContext()).stopLocation();
        super.destory();
    }

    /**
     * 获取精确位置
     */
    private void startLocating() {
        // The callback below captures this instance so that onLocationFailed can stop it.
        LocationUtils un = LocationUtils.getInstance(activity);
        requestLocationPermission();
        un.addCallback(getViewerFragment(), new LocationUtils.LocationCallback() {

            @Override
            public void onLocationReceived(final BDLocation location) {
                double latitude = 0;
                double longitude = 0;
                try {
                    final JSONObject obj = new JSONObject();
                    // A null location is reported as failure with result 0 and a fixed message,
                    // with no coordinates.
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        obj.put("result", 1);//定位成功
                        obj.put("latitude", latitude);
                        obj.put("longitude", longitude);
                        // The address is the address string with the first POI name appended, with
                        // no separator. For example, "X Road" plus POI "Library" gives "X
                        // RoadLibrary". An empty address string gives "".
                        if (location != null && !StringUtils2.isEmpty(location.getAddrStr())) {
                            StringBuilder address = new StringBuilder(location.getAddrStr());
                            if (!CommonUtil.isCollectionEmpty(location.getPoiList())) {//使用第一个坐标
                                address.append(location.getPoiList().get(0).getName());
                            }
                            obj.put("address", address.toString());
                        } else {
                            obj.put("address", "");
                        }
                    } else {
                        obj.put("result", 0);//定位失败
                        obj.put("errMsg", "无法获取到位置信息");//定位失败
                    }


                    // The JSON is built on the callback thread, and only the JS trigger is moved
                    // to the main thread.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            triggerJs(clientName, obj.toString());
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onLocationFailed(final BDLocation error) {
                try {
                    final JSONObject obj = new JSONObject();
                    obj.put("result", 0);//定位失败
                    // errorType carries the SDK location type code. errMsg uses the SDK
                    // description, or the fixed fallback when that is empty.
                    obj.put("errorType", error.getLocType());
                    if (CommonUtil.isTextEmpty(error.getLocTypeDescription())) {
                        obj.put("errMsg", "无法获取到位置信息");//定位失败
                    } else {
                        obj.put("errMsg", error.getLocTypeDescription());
                    }

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            triggerJs(clientName, obj.toString());
                        }
                    });
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                // Runs after the failure is posted, so locating ends once an error is reported.
                un.stopLocation();
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }
        });
    }

    /**
     * Opens this app's details screen in system settings. Because it is started for result,
     * returning from it triggers a new permission request. Failures to start are only printed.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or by back, so the user must choose. "Go
     * to settings" opens app settings, and cancel only shows a failure toast, so no result is ever
     * sent to the page.
     */
    private void showPermissionDeniedDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.request_permission);
        builder.setMessage(R.string.request_permission_location);
        builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.show(getViewerFragment().getContext(),
                        R.string.request_permission_location_failed);
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.show();
    }

    private void requestLocationPermission() {
        RxPermissions rxPermissions = new RxPermissions(getViewerFragment());
        // requestEachCombined emits one combined result for both permissions. It counts as granted
        // only when both are granted.
        rxPermissions.requestEachCombined("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(permission -> {
                    if (permission.granted) {
                        // Precise location on starts locating directly. Location on without
                        // precise mode shows a toast and still starts. Both off shows a dialog
                        // whose buttons are handled by the listener classes.
                        if (LocationServiceChecker.isPreciseLocationEnabled(getViewerFragment().getContext())) {
                            LocationUtils.getInstance(getViewerFragment().getContext().getApplicationContext()).startLocation();
                        } else if (LocationServiceChecker.isLocationEnabled(getViewerFragment().getContext())) {
                            ToastUtils.show(getViewerFragment().getContext(),
                                    "");
                            LocationUtils.getInstance(getViewerFragment().getContext().getApplicationContext()).startLocation();
                        } else {
                            AlertDialogBuilder builder = new AlertDialogBuilder(getViewerFragment().getContext());
                            builder.setMessage("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");
                            builder.setPositiveButton(android.R.string.ok, new LocationServiceConfirmListener(this));
                            builder.setNegativeButton(android.R.string.cancel, new LocationServiceCancelListener(this));
                            builder.setCanceledOnTouchOutside(false);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDeniedDialog();

                    } else {
                        // 权限被拒绝，给出用户提示，无法开启定位请开启权限
                        showPermissionDeniedDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10500: re-check the location services and start locating if any is on;
        // otherwise only show a toast.
        if (requestCode == 10500) {
            if (LocationServiceChecker.isPreciseLocationEnabled(getViewerFragment().getContext())) {
                LocationUtils.getInstance(getViewerFragment().getContext().getApplicationContext()).startLocation();
            } else if (LocationServiceChecker.isLocationEnabled(getViewerFragment().getContext())) {
                ToastUtils.show(getViewerFragment().getContext(), "");
                LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                ToastUtils.show(getViewerFragment().getContext(), "");
            }
        } else if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            requestLocationPermission();
        } else if (requestCode == 10501) {
            // Request code 10501: start locating only if location permission is now held;
            // otherwise show a failure toast.
            if (LocationServiceChecker.hasLocationPermission(activity)) {
                LocationUtils.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                ToastUtils.show(activity, com.fanzhou.R.string.public_permission_get_location_failed);
            }
        }
    }

    /*
     * 检测权限申请是否存在
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null or empty list counts as all granted. Otherwise the method returns false at the
        // first denied permission.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            //判断是否开启相应权限
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /*
     * 检测定位权限申请时是否需要给用户提示定位意图
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // A null or empty list needs no rationale. Otherwise the method returns true if any
        // permission should show one.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
