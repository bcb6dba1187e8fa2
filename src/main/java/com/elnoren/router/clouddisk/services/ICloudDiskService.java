/*
 * Declares the cloud disk module's entry points as a provider interface, so other modules can open
 * the disk or ask for chosen files without depending on the module's own classes.
 */
package com.elnoren.router.clouddisk.services;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;

import java.util.List;

/**
 * The cloud disk module's service, found through ARouter.
 */
public interface ICloudDiskService extends IProvider {

    /**
     * Opens the cloud disk screen with the given parameters.
     */
    void openCloudDisk(Context context, CloudParams params);

    /** Opens the cloud disk to choose files by the rules; the chosen files and resources arrive in the live data. */
    LiveData<List<Object>> selectFiles(Context context, CloudSelectRules rules);
}
