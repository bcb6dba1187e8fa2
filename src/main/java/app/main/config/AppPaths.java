package app.main.config;

import android.os.Environment;

/**
 * Where the app keeps its files on shared storage.
 */
public class AppPaths {
    /**
     * The app's folder on shared storage, ending with a slash.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/ElnorenMobile/";
}
