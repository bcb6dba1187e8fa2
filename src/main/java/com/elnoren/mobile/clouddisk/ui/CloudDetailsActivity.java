/*
 * Shows one cloud file and, on Open, resolves its download address through the repository's
 * LiveData. It then downloads the file on a background thread and hands the local copy to
 * CloudDiskUtils back on the UI thread. The file read from the intent in onCreate is the only
 * state, and open() uses it at every step.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.main.cloud.data.CloudObjectRepository;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.io.File;

import app.client.mobile.clouddisk.CloudDiskUtils;
import app.common.util.HttpUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.base.util.TaskRunner;
import app.core.ui.base.BaseActivity;
import app.main.config.AppPaths;

/**
 * The details of a cloud disk file (the "cloudFile" extra): its name and size, and Open, which asks
 * the disk for the file's address, downloads it into the app's download folder and opens it by its
 * suffix.
 */
public class CloudDetailsActivity extends BaseActivity {
    /**
     * Read once in onCreate. open() uses its resid and objectId for the lookup, and its name both
     * for the local file name and for the fallback suffix.
     */
    private CloudDiskFile1 file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = getIntent().getParcelableExtra("cloudFile");
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(file.getName() + "\n" + file.getSize());
        Button open = new Button(this);
        open.setText(R.string.cloud_open_file);
        open.setOnClickListener(v -> open());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        layout.addView(open);
        setContentView(layout);
    }

    private void open() {
        // Observed with this activity as owner, so the answer is handled only while the screen's
        // lifecycle allows it.
        CloudObjectRepository.getInstance().getCloudObject(file.getResid(), file.getObjectId()).observe(this, response -> {
            // Null updates and loading states are ignored; only a finished answer decides what
            // happens.
            if (response == null || response.isLoading()) {
                return;
            }
            // An answer without an HTTP address counts as a failure, the same as a missing body.
            if (response.data == null || StringUtils2.isEmpty(response.data.getHttp())) {
                ToastUtils.show(this, R.string.loading_failed);
                return;
            }
            String url = response.data.getHttp();
            // The download blocks, so it runs off the main thread; the toast and the opening go
            // back through runOnUiThread.
            TaskRunner.runInBackground(() -> {
                // Saved as rootPath + "download" / name, so two files with the same name use the
                // same local path. A null result means the download failed.
                File local = HttpUtils.download(url, new File(AppPaths.rootPath + "download", file.getName()));
                runOnUiThread(() -> {
                    if (local == null) {
                        ToastUtils.show(this, R.string.loading_failed);
                    } else {
                        // If the suffix is blank, the name decides: "notes.pdf" gives "pdf". A
                        // name without a dot gives lastIndexOf -1, so substring(0) passes the
                        // whole name.
                        String suffix = file.getSuffix();
                        CloudDiskUtils.openFile(this, local.getPath(),
                                StringUtils2.isBlank(suffix) ? file.getName().substring(file.getName().lastIndexOf(".") + 1) : suffix);
                    }
                });
            });
        });
    }
}
