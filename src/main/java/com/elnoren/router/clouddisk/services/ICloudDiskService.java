package com.elnoren.router.clouddisk.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudParams;

/**
 * The cloud disk module's service, found through ARouter.
 */
public interface ICloudDiskService extends IProvider {

    void openCloudDisk(Context context, CloudParams params);
}
