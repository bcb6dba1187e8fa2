package app.mobile.feature.download.core;

import app.main.config.AppPaths;

/**
 * Where downloaded files are saved.
 */
public class DownloadConfig {
    /** The download folder, without a trailing slash. */
    public static final String SAVE_PATH = AppPaths.rootPath + "download";
}
