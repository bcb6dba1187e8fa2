/*
 * getInstance returns one shared instance whatever context is passed. The default folder it
 * reports is always null, which stands for the top level.
 */
package app.mobile.main.resource;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;

/**
 * Where resources go when the user picks no folder.
 */
public class DefaultResourceHelper {
    private static final DefaultResourceHelper INSTANCE = new DefaultResourceHelper();

    public static DefaultResourceHelper getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The default folder: the top of the user's resource list, which (as for ResourcePicker) is
     * given as null.
     */
    public Resource getDefaultFolder() {
        // Callers must treat this null as the top folder, not as a missing value.
        return null;
    }
}
