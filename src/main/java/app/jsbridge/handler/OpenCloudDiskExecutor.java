/*
 * Parses the page's JSON into CloudParams and passes them to the cloud disk service that ARouter
 * finds. That service does the opening, and the page gets no answer.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.jsbridge.JsClientName;

/**
 * Opens the user's cloud disk; the page may send how it opens ({"folderEnable": 1,
 * "titleClickAble": 0, "cloudType": 0}, see CloudParams); the unit's disk (cloudType 1) opens for its
 * "fid", else for the account's unit.
 */
@JsClientName(name = "CLIENT_OPEN_CLOUD_DISK")
public class OpenCloudDiskExecutor extends BaseJsClient {
    public OpenCloudDiskExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // When the parser returns null, for example for an empty argument, default CloudParams are
        // used, so the disk still opens.
        CloudParams params = JsonParser.get().fromJson(json, CloudParams.class);
        // navigation(Class) looks the service up at run time. Choices such as cloudType and fid
        // are left to that service to apply.
        ARouter.getInstance().navigation(ICloudDiskService.class).openCloudDisk(activity, params == null ? new CloudParams() : params);
    }
}
