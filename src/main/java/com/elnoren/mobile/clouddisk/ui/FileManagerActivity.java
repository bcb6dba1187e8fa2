/*
 * Has no layout of its own and chains two results: first the system chooser, then
 * UploadListActivity. The second result's code and data go back to its caller unchanged. The
 * extras this screen was started with are forwarded whole to the upload screen.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.util.ArrayList;

import app.core.ui.base.BaseActivity;
import app.main.mobile.media.FilePathResolver;

/**
 * Chooses local files to upload or send: the phone's file chooser picks them (of the
 * "documentType" given: document or music, else any), the upload list uploads them with this
 * screen's extras (mode, folder), and its files uploaded ("data") are handed back. Leaving the
 * chooser chooses nothing.
 */
public class FileManagerActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_UPLOAD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the chooser is not launched again; its result still arrives in
        // onActivityResult.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("documentType");
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("music".equals(type) ? "audio/*" : "document".equals(type) ? "application/*" : "*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            ArrayList<ImportFileInfo> files = new ArrayList<>();
            // Several picks arrive as ClipData. A single pick may arrive only through getData(),
            // which is read only when there is no ClipData, so no file is added twice.
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                files.add(new ImportFileInfo(FilePathResolver.getPath(this, clip.getItemAt(i).getUri())));
            }
            if (clip == null && data.getData() != null) {
                files.add(new ImportFileInfo(FilePathResolver.getPath(this, data.getData())));
            }
            // This screen's own extras go along, so mode, folder and the like reach
            // UploadListActivity. "selectFile" is put afterwards and replaces any extra of that
            // name.
            Intent upload = new Intent(this, UploadListActivity.class).putExtras(getIntent()).putExtra("selectFile", files);
            startActivityForResult(upload, REQUEST_UPLOAD);
            return;
        }
        // Reached for the upload result, a cancelled or empty pick, or any other request; the
        // result code and data pass through and the screen closes.
        setResult(resultCode, data);
        finish();
    }
}
