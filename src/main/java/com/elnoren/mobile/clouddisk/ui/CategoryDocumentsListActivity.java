package com.elnoren.mobile.clouddisk.ui;

/**
 * The phone's documents of a kind (the "documentType" extra: document or music) to upload into
 * the cloud disk folder: the file chooser of {@link FileManagerActivity} for that kind.
 */
public class CategoryDocumentsListActivity extends FileManagerActivity {
}
