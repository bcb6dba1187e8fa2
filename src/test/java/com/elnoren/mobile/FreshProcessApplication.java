package com.elnoren.mobile;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.common.util.ClickUtils;
import app.mobile.main.resource.store.CourseStore;

/**
 * The application of every test (robolectric.properties): each test starts like a fresh process. Robolectric makes
 * a new application and restarts its clock for each test, but the app's static state lives on; the tap times and
 * the store that holds the earlier application's context are cleared here, and ARouter starts again.
 */
public class FreshProcessApplication extends MobileApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClassLoader(),
                "com.alibaba.android.arouter.core.Warehouse"), "clear");
        super.onCreate();
        ReflectionHelpers.<Map<?, ?>>getStaticField(CommonUtils.class, "lastClickTimes").clear();
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(CourseStore.class, "instance", null);
    }
}
