/*
 * Bound service that builds a ProjectorBinder from the binding intent's "args" bundle on every
 * bind, keeps it in binder, and releases it on unbind. Creating the service registers its class
 * with AppRuntime.
 */
package com.elnoren.mobile.projector;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import app.client.common.context.AppRuntime;
import app.net.module.projector.ProjectorBinder;

public class ProjectorService
        extends Service {

    public ProjectorBinder binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Bundle args = intent.getBundleExtra("args");
        binder = new ProjectorBinder(args);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppRuntime.getInstance().registerService(ProjectorService.class);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Depends on onBind having run first, so that binder is set.
        binder.release();//释放资源
        return super.onUnbind(intent);
    }

}
