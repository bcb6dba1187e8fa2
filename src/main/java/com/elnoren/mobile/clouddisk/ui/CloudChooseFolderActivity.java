/*
 * Shows a pick list made of a locally built root entry followed by the folders that one disk
 * listing returns, and acts on the tapped row. The folders list and the adapter are always
 * appended together, so a row's position equals its index in folders. The chosen flag links
 * choose() and onDestroy, so the selector is cancelled only when no folder was picked.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.main.cloud.CloudRefreshEvent;
import com.app.main.cloud.api.AuthInterceptor;
import com.app.main.cloud.api.CloudApi;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.lib.net.ApiResponse;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;

/**
 * Chooses a folder of the user's cloud disk: its root or one of the root's folders. With a
 * "moveList" extra the entries are moved there; else the choice ends the pending
 * {@link CloudDiskSelector#select}, and leaving without one cancels it (a rotation does not).
 */
public class CloudChooseFolderActivity extends BaseActivity {
    private final List<CloudDiskFile1> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private CloudDiskFile1 root;
    /**
     * Set before finish() so that onDestroy can tell a choice from a plain exit.
     */
    private boolean chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root entry is built here rather than fetched, so it is listed even when the request
        // fails.
        root = new CloudDiskFile1();
        root.setResid("0");
        root.setName(getString(R.string.comment_root_folder));
        root.setRestype(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_FOLDER.name());
        folders.add(root);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        adapter.add(root.getName());
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(folders.get(position));
            }
        });
        setContentView(listView);
        // A single request is made, observed with this activity as lifecycle owner; of its entries
        // only those that are not files are added.
        ApiClient.builder().interceptors(new AuthInterceptor()).baseUrl(ApiUrls.DISK).create(CloudApi.class)
                .listPersonalFiles(AccountManager.getInstance().getAccount().getPuid(), "", 1, CloudFragment.PAGE_SIZE, 0, 0)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isSuccess() && response.data != null && response.data.getData() != null) {
                            for (CloudDiskFile1 file : response.data.getData()) {
                                if (!file.isIsfile()) {
                                    folders.add(file);
                                    adapter.add(file.getName());
                                }
                            }
                        }
                    }
                });
    }

    private void choose(CloudDiskFile1 folder) {
        chosen = true;
        ArrayList<CloudDiskFile1> moveList = getIntent().getParcelableArrayListExtra("moveList");
        if (moveList == null) {
            // Without "moveList" the selector gets both the root and the chosen folder, which may
            // be the root itself.
            CloudDiskSelector.finish(root, folder);
        } else {
            for (CloudDiskFile1 file : moveList) {
                // Each file is transferred on its own, and every result shows its message and
                // posts a refresh event.
                CloudDiskManager.getInstance(this).transferFile(this, folder, file, new CloudDiskManager.SaveCallback() {
                    @Override
                    public void onResult(int type, String message) {
                        ToastUtils.show(getApplicationContext(), message);
                        EventBus.getDefault().post(new CloudRefreshEvent());
                    }
                });
            }
        }
        // finish() runs right after the transfers are started; it does not wait for their
        // callbacks.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the activity, so it must not cancel; in move mode the selector is
        // never called, neither in choose() nor here.
        if (!chosen && !isChangingConfigurations() && !getIntent().hasExtra("moveList")) {
            CloudDiskSelector.finish(root, null);
        }
    }
}
