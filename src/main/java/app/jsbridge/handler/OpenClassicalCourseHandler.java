/*
 * Opens a live or replayed course session that the page asks for. openClassicalCourse filters out
 * repeat taps and overlapping requests, signs the request parameters and fetches room info. The
 * observer passes a successful body to handleLiveData. That method either starts the player
 * through launchPlayer or, when the server refuses, shows the server's message as a toast or as a
 * dialog that can open a returned address in the web viewer. The loading flag is shared by the
 * request and its callback and stays set until a success or error response arrives.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.jsbridge.JsClientName;
import app.net.live.api.RoomApi;
import app.core.mobile.live.LivePlayerLauncher;
import app.common.json.JsonParser;
import app.base.util.SignUtils;
import app.common.util.ToastUtils;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_CLASSICAL_COURSE")
public class OpenClassicalCourseHandler extends BaseJsClient {

    public Activity activity;
    /**
     * True while a room-info request is in flight; a second call during that time returns at once.
     */
    public boolean loading;

    public OpenClassicalCourseHandler(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    private void openClassicalCourse(String data) {
        // Calls within 2000 ms of the last click are dropped, before the loading flag is even
        // checked.
        if (CommonUtils.isFastClick(2000)) {
            return;
        }

        if (loading) {
            return;
        }
        // Set before parsing; a null parse clears it again before returning.
        loading = true;
        RkParams param = JsonParser.getInstance().fromJson(data, RkParams.class);
        if (param == null) {
            loading = false;
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        // For playType 0 the chapter and live ids are sent empty, in both the signature and the
        // request. Other play types send the parsed values.
        final String chapterId = param.getPlayType() == 0 ? "" : param.getChapterId();
        String liveId = param.getPlayType() == 0 ? "" : param.getLiveId();
        // Formatted to the hour (ten digits, year through hour) in the device's default time zone,
        // and used in both the signature and the request.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // The signed string lists the query values in alphabetical key order, then a fixed suffix.
        // Each value must match what fetchRoomInfo sends, so any change to a parameter must be
        // made in both places.
        String path = "chapterId=" + chapterId + "&courseId=" + param.getCourseId() + "&fid="
                + fid + "&liveId=" + liveId + "&playType=" + param.getPlayType() + "&puid="
                + puid + "&roomId=" + param.getRoomId() + "&time=" + time + "&version=v2"
                + "[YOUR_SIGN_KEY]";
        String sign = SignUtils.digest(path);
        String base = "https://course.example/";
        // A final copy, so the anonymous observer can reach the parsed parameters.
        final RkParams rkParams = param;
        ApiClient.forBaseUrl(base).create(RoomApi.class).fetchRoomInfo(param.getCourseId(), chapterId,
                param.getRoomId(), puid, fid, liveId, time, "v2", param.getPlayType(), sign)
                .observe((LifecycleOwner) activity, new Observer<ApiResponse<String>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<String> response) {
                        // Both the success and the error branch clear loading. A response that is
                        // neither leaves the flag set.
                        if (response.isSuccess()) {
                            loading = false;
                            handleLiveData(rkParams, response.data);
                        } else if (response.isError()) {
                            loading = false;
                            finishLoading();
                        }
                    }
                });
    }

    /**
     * Reads the server body. status true with non-empty data launches the player; status false
     * shows msg. A body that cannot be parsed is caught and printed.
     */
    private void handleLiveData(RkParams rkParams, String resp) {
        if (TextUtils.isEmpty(resp)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(resp);
            if (root.optBoolean("status")) {
                String data = root.optString("data");
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                Rk46LiveParams liveParams = JsonParser.getInstance().fromJson(data, Rk46LiveParams.class);
                if (liveParams != null) {
                    launchPlayer(rkParams, liveParams);
                }
            } else {
                String msg = root.optString("msg");
                String data = root.optString("data");
                // With no data the message is only shown as a toast; otherwise data is used as the
                // address behind the dialog's confirm button.
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.show(activity, msg);
                } else {
                    showWebDialog(msg,data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchPlayer(RkParams rkParams, Rk46LiveParams liveParams) {
        // playType 0 starts a live session and 1 a replay; any other value launches nothing.
        switch (rkParams.getPlayType()) {
            case 0:
                LivePlayerLauncher.launchLive(activity, rkParams, liveParams);
                break;
            case 1:
                LivePlayerLauncher.launchReplay(activity, rkParams, liveParams);
                break;
        }
    }

    private void finishLoading() {

    }

    /**
     * The dialog cannot be cancelled, so the user must press cancel, which just closes it, or
     * confirm, which opens url in WebAppViewerActivity with client tool and toolbar type both set
     * to 0.
     */
    private void showWebDialog(String title, final String url) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.comment_reminder);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.pcenter_contents_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setToolbarType(0);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
        builder.show();
    }


    @Override
    public void handle(String params) {
        openClassicalCourse(params);
    }
}
