package com.elnoren.mobile.clouddisk.ui;

/**
 * The files of a category (the "type" extra) of the disk below a folder; it lists the folder
 * as the cloud disk screen does.
 */
public class CloudCategoryListActivity extends CloudFileListActivity {
}
