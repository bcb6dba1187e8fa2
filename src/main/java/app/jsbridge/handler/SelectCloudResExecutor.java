/*
 * Reads the page's selection rules and fills in defaults. It then asks the cloud disk service,
 * found through ARouter, for a file picker and observes its LiveData to send the picked files back
 * as JSON. The observer is tied to the activity's lifecycle.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.jsbridge.JsClientName;

/**
 * Lets the user pick files from their cloud disk (the page may send the rules, see CloudSelectRules)
 * and answers the page with the picked files, a JSON array of CloudDiskFile1.
 */
@JsClientName(name = "CLIENT_SELECT_CLOUDRES")
public class SelectCloudResExecutor extends BaseJsClient {

    public SelectCloudResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        // JSON that yields no rules is replaced by a fresh CloudSelectRules, so the picker always
        // receives rules.
        CloudSelectRules rules = JsonParser.get().fromJson(json, CloudSelectRules.class);
        if (rules == null) {
            rules = new CloudSelectRules();
        }
        // A missing, zero or negative maxCount becomes CloudFragment.MAX_SELECT_COUNT.
        if (rules.getMaxCount() <= 0) {
            rules.setMaxCount(CloudFragment.MAX_SELECT_COUNT);
        }
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(activity, rules)
                .observe((LifecycleOwner) activity, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        // A cancel hands nothing over and answers nothing.
                        List<CloudDiskFile1> files = new ArrayList<>();
                        // Only CloudDiskFile1 items are kept, so two files and one other object
                        // give a JSON array of two. Each change of the LiveData sends the page
                        // another answer.
                        for (Object object : objects) {
                            if (object instanceof CloudDiskFile1) {
                                files.add((CloudDiskFile1) object);
                            }
                        }
                        triggerEvent(JsonParser.get().toJson(files));
                    }
                });
    }
}
