/*
 * Both folder paths are built by appending to AppPaths.rootPath when this class initializes, and
 * they stay fixed after that.
 */
package app.download.manager;

import app.main.config.AppPaths;

/**
 * The folders of downloaded files, each ending with a slash.
 */
public class DownloadPaths {
    public static final String ROOT_DIR = AppPaths.rootPath + "download/";
    /** The unpacked chapter (topic) packages, one folder per chapter id. */
    public static final String CHAPTER_DIR = ROOT_DIR + "chapters/";
}
