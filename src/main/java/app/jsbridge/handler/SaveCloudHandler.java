/*
 * Saves a cloud disk item described by the page into a folder the user picks. The JSON becomes a
 * CloudDiskFile1, marked as a file when it has an objectId and as a folder otherwise.
 * CloudDiskSelector then asks for a target, and on selection CloudDiskManager.save runs with the
 * source's folder path and the chosen target and folder; its message is shown as a toast.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.ui.WebClient;

import app.core.base.json.GsonFactory;
import app.jsbridge.JsClientName;
import app.client.mobile.clouddisk.CloudDiskUtils;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

@JsClientName(name = "CLIENT_SAVE_CLOUD")
public class SaveCloudHandler extends BaseJsClient {

    /**
     * Host activity kept for the selector, the manager and the toast.
     */
    public Activity hostActivity;

    public SaveCloudHandler(Activity host, WebClient webClient) {
        super(host, webClient);
        this.hostActivity = host;
    }

    private void saveCloudDisk(String jsonParams) {
        try {
            if (!StringUtils2.isEmpty(jsonParams)) {
                CloudDiskFile1 cloudFile = GsonFactory.fromJson(jsonParams, CloudDiskFile1.class);
                // An empty objectId marks the item as a folder; a present one marks it as a file.
                if (StringUtils2.isEmpty(cloudFile.getObjectId())) {
                    cloudFile.setIsfile(false);
                } else {
                    cloudFile.setIsfile(true);
                }
                CloudDiskSelector.select(hostActivity, new CloudDiskSelector.CloudDiskSelectListener() {
                    @Override
                    public void onSelected(CloudDiskFile1 target, final CloudDiskFile1 targetFolder) {
                        CloudDiskManager.getInstance(hostActivity).save(hostActivity, CloudDiskUtils.getFolderPath(cloudFile), target, targetFolder, new CloudDiskManager.SaveCallback() {
                            @Override
                            public void onResult(int result, String errorMsg) {
                                // Only the message is shown; the result code is not checked, so
                                // success and failure both end in a toast.
                                ToastUtils.show(hostActivity, errorMsg);
                            }
                        });
                    }

                    // Cancelling the picker does nothing and sends nothing to the page.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        } catch (Exception e) {
            // Parse or selection failures are only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String jsonParams) {
        saveCloudDisk(jsonParams);
    }
}
