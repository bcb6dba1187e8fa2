/*
 * Uploads strictly one after another: upload(index) starts one CloudUploadTask, and its listener
 * calls upload(index + 1) whatever the outcome, so one failure never stops the rest. Rows and
 * files share indexes, which lets each result mark its own row. Each success is parsed into a
 * CloudDiskFile1 and filled with the local name, the size and the account's puid. These are
 * collected in uploaded and returned once the index passes the end.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import app.study.main.cloud.CloudUploadTask;

/**
 * The list of files to upload to the cloud disk ("selectFile"), each by its name: uploads them one
 * after the other into the folder ("folderId", else the "destination"), through its share in a
 * shared folder (mode 3, "shareId") or the unit's disk ("yunPanType", "fid"), marks each row as it
 * is done, and closes with the files uploaded ("data"), each with its server ids.
 */
public class UploadListActivity extends BaseActivity {
    /**
     * Only successful uploads, in upload order; handed back as "data".
     */
    private final ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
    /**
     * One row per file, at the same index as in files.
     */
    private final List<TextView> rows = new ArrayList<>();
    private List<File> files;
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        files = (List<File>) getIntent().getSerializableExtra("selectFile");
        // folderId wins whenever the extra exists, even with a null value; otherwise destination
        // is used.
        folder = getIntent().getStringExtra(getIntent().hasExtra("folderId") ? "folderId" : "destination");
        // A missing list becomes an empty one, so upload(0) finishes at once with an empty result.
        if (files == null) {
            files = new ArrayList<>();
        }
        for (File file : files) {
            TextView row = new TextView(this);
            row.setText(file.getName());
            layout.addView(row);
            rows.add(row);
        }
        setContentView(layout);
        upload(0);
    }

    /** Uploads the file at index, then the next; after the last, hands back the files uploaded. */
    private void upload(final int index) {
        // Also the end when files is empty; RESULT_OK is sent even if every upload failed.
        if (index >= files.size()) {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", uploaded));
            finish();
            return;
        }
        final File file = files.get(index);
        CloudUploadTask task = new CloudUploadTask(new ImportFileInfo(file.getAbsolutePath()), folder, this);
        // Mode 3 adds the share id to the upload fields; mode defaults to 0.
        if (getIntent().getIntExtra("mode", 0) == 3) {
            task.fields.put("shareid", getIntent().getStringExtra("shareId"));
        }
        // Compared with the ordinal of TYPE_UNIT_CLOUD, so the intent must carry that ordinal as
        // an int.
        if (getIntent().getIntExtra(CloudFragment.KEY_YUN_PAN_TYPE, 0) == CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
            task.fields.put("fid", getIntent().getStringExtra("fid"));
        }
        task.setListener(new CloudUploadTask.Listener() {
            @Override
            public void onResult(Result result) {
                try {
                    JSONObject answer = new JSONObject(result.getRawData());
                    // A file counts as uploaded only with result true and a "data" object.
                    if (answer.optBoolean("result") && answer.optJSONObject("data") != null) {
                        CloudDiskFile1 cloudFile = JsonParser.getInstance().fromJson(answer.optJSONObject("data").toString(), CloudDiskFile1.class);
                        cloudFile.setPuid(AccountManager.getInstance().getAccount().getPuid());
                        cloudFile.setName(file.getName());
                        // The size is the local file's length in bytes, as a string, such as
                        // "2048".
                        cloudFile.setSize("" + file.length());
                        cloudFile.setIsfile(true);
                        uploaded.add(cloudFile);
                        rows.get(index).setText(file.getName() + " ✓");
                    } else {
                        // A failure shows the server's msg, or the fixed fallback text when there
                        // is none.
                        ToastUtils.show(UploadListActivity.this, answer.optString("msg", "上传失败"));
                    }
                } catch (JSONException e) {
                    // An answer that does not parse is only logged, and the row stays unmarked.
                    e.printStackTrace();
                }
                // Runs after success, failure or parse error alike, which keeps the chain going.
                upload(index + 1);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {
            }
        });
        task.execute();
    }
}
