/*
 * The cloud disk module's routed service, which opens CloudFileListActivity in one of two ways.
 * Browsing sends editMode 0, the caller's folder, title and disk-type flags, and a unit fid.
 * Choosing sends editMode 1 on the personal disk and wraps the intent with a DataSelector, whose
 * LiveData is returned to the caller. Both paths go through start, so they work from any Context.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.app.common.content.IntentProvider;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.common.util.StringUtils2;

/**
 * The cloud disk module's service: opens the cloud disk screen, to browse or to choose files; a
 * unit's disk opens with the fid that the caller names, else the account's.
 */
@Route(path = "/clouddisk/service")
public class CloudDiskService implements ICloudDiskService {

    /**
     * Needs no setup; the method exists to satisfy the service interface.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void openCloudDisk(Context context, CloudParams params) {
        // When params carry no fid (null or empty, as StringUtils2.isEmpty decides), the signed-in
        // account's fid is sent instead, so the extra is filled whenever there is an account.
        start(context, new Intent(context, CloudFileListActivity.class).putExtra("editMode", 0)
                .putExtra("folderEnable", params.getFolderEnable()).putExtra("titleClickAble", params.getTitleClickAble())
                .putExtra(CloudFragment.KEY_YUN_PAN_TYPE, params.getCloudType())
                .putExtra("fid", StringUtils2.isEmpty(params.getFid()) ? AccountManager.getInstance().getAccount().getFid() : params.getFid()));
    }

    /** Opens the user's disk to choose by the rules; the live data gets the choice once it is handed over. */
    @Override
    public LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules) {
        // The rules become the selector's Rules, so their max count limits the choice.
        DataSelector<Object> selector = DataSelector.create(rules);
        final Intent intent = new Intent(context, CloudFileListActivity.class).putExtra("editMode", 1)
                .putExtra("folderEnable", rules.getFolderEnable()).putExtra("titleClickAble", rules.getTitleClickAble())
                .putExtra(CloudFragment.KEY_YUN_PAN_TYPE, CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        // The intent is built before the provider and captured by it, so createIntent returns that
        // same instance each time.
        start(context, DataSelector.wrapIntent(new IntentProvider() {
            @Override
            public Intent createIntent() {
                return intent;
            }
        }, selector));
        // The LiveData is returned right after the screen is started; the caller observes it to
        // receive the choice later.
        return selector.getResult();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK on Android, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
