/*
 * Registers ARouter's generated route tables by class name before initializing ARouter, so init
 * finds them already registered instead of searching the APK for them. Registration calls
 * LogisticsCenter's private register method through reflection, once for each table class that
 * exists.
 */
package com.elnoren.mobile;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;

import java.lang.reflect.Method;

/**
 * The app's process. It starts ARouter with the route tables that arouter-compiler writes from the @Route classes
 * (module "app") and those of ARouter itself, registered by name as ARouter's build plugin registers them in an APK.
 */
public class MobileApplication extends Application {

    private static final String[] ROUTE_MODULES = {"arouterapi", "app"};
    private static final String[] ROUTE_TABLES = {Consts.SUFFIX_ROOT, Consts.SUFFIX_PROVIDERS, Consts.SUFFIX_INTERCEPTORS};

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before ARouter.init, which uses what was registered.
        registerRouteTables();
        ARouter.init(this);
    }

    private static void registerRouteTables() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : ROUTE_MODULES) {
                for (String table : ROUTE_TABLES) {
                    // For module "app" and table Consts.SUFFIX_ROOT this builds the root class
                    // name of that module, e.g.
                    // com.alibaba.android.arouter.routes.ARouter$$Root$$app.
                    String name = Consts.ROUTE_ROOT_PAKCAGE + "." + Consts.SDK_NAME + Consts.SEPARATOR + table
                            + Consts.SEPARATOR + module;
                    if (isWritten(name)) {
                        register.invoke(null, name);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // If the register method is missing or fails, app start stops with this exception.
            throw new IllegalStateException("ARouter has no route registration", e);
        }
    }

    /** A module without providers or interceptors has no table of them. */
    private static boolean isWritten(String table) {
        try {
            // Loads and initializes the class; if it is absent, that table is simply skipped.
            Class.forName(table);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
