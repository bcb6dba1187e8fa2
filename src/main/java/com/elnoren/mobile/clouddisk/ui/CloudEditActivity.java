/*
 * Collects a name in a CloudCreateFolderHeader and sends it to the disk API with the account's
 * puid. The "mode" extra, read at save time, picks between the create call and the rename call.
 * The header's add icon and the OK button both lead to save(), so they behave the same. Creating
 * hands the parsed folder back through setResult, while renaming changes the passed entry in place
 * and posts it on the default EventBus. The screen finishes only on success; on error it stays
 * open with a toast.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.main.cloud.CloudRefreshEvent;
import com.app.main.cloud.api.AuthInterceptor;
import com.app.main.cloud.api.CloudApi;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.view.CloudCreateFolderHeader;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.base.json.GsonFactory;
import app.core.lib.net.ApiResponse;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;

/**
 * Names a cloud disk entry in the new-folder header (its add icon saves, its delete icon clears
 * the name): mode 0 makes a new folder in the "folder" extra and hands it back
 * (extra "editItem"); mode 1 renames the "editItem" entry and tells the lists by a
 * CloudRefreshEvent carrying it.
 */
public class CloudEditActivity extends BaseActivity {
    /**
     * Parent for a new folder; when it is null, the root is sent as resid "0".
     */
    private CloudDiskFile1 folder;
    /**
     * Entry to rename, also used to prefill the name. In mode 1 save() reads its resid, so it must
     * be present then.
     */
    private CloudDiskFile1 editItem;
    private CloudCreateFolderHeader nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new CloudCreateFolderHeader(this);
        // Hides the header's public option; the share and private callbacks below do nothing.
        nameView.setPublicVisibility(View.GONE);
        if (editItem != null) {
            nameView.setEditContent(editItem.getName());
        }
        nameView.setOnOptionListener(new CloudCreateFolderHeader.OptionListener() {
            @Override
            public void onAddClick() {
                save(nameView.getEditContent());
            }

            @Override
            public void onDeleteClick() {
                // Delete only clears the text; nothing is sent to the server.
                nameView.setEditContent("");
            }

            @Override
            public void onEditTextChanged() {
            }

            @Override
            public void onShareClick() {
            }

            @Override
            public void onPrivateClick() {
            }
        });
        layout.addView(nameView);
        Button okButton = new Button(this);
        okButton.setText(R.string.comment_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(nameView.getEditContent());
            }
        });
        layout.addView(okButton);
        setContentView(layout);
    }

    private void save(final String name) {
        // An empty name never reaches the server; the rename_cloud_folder toast is shown instead.
        if (StringUtils2.isEmpty(name)) {
            ToastUtils.show(this, R.string.rename_cloud_folder);
            return;
        }
        // A new API client is built on every save, with the auth interceptor and the disk base
        // URL.
        CloudApi api = ApiClient.builder().interceptors(new AuthInterceptor()).baseUrl(ApiUrls.DISK).create(CloudApi.class);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Mode defaults to 0, so an intent without it creates a folder.
        if (getIntent().getIntExtra("mode", 0) == 0) {
            api.createFolder(puid, folder == null ? "0" : folder.getResid(), name).observe(this, new Observer<ApiResponse<String>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<String> response) {
                    // Loading updates fall through both branches and are ignored. On success with
                    // a body that does not parse, nothing happens and the screen stays open.
                    if (response.isSuccess()) {
                        CloudDiskFile1 created = parseFolder(response.data);
                        if (created != null) {
                            // The caller reads the new folder from the same "editItem" key that
                            // carries the entry for renaming.
                            setResult(RESULT_OK, new Intent().putExtra("editItem", created));
                            finish();
                        }
                    } else if (response.isError()) {
                        ToastUtils.show(CloudEditActivity.this, R.string.load_more_error);
                    }
                }
            });
        } else {
            api.renameFile(puid, editItem.getResid(), name).observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                    // Success needs both a successful call and a true result flag in the body. Any
                    // other finished answer, including result false, shows the error toast.
                    if (response.isSuccess() && response.data != null && response.data.getResult()) {
                        // The local entry is renamed only after the server agrees, and that
                        // changed object is the event's payload.
                        editItem.setName(name);
                        EventBus.getDefault().post(new CloudRefreshEvent(editItem));
                        finish();
                    } else if (!response.isLoading()) {
                        ToastUtils.show(CloudEditActivity.this, R.string.load_more_error);
                    }
                }
            });
        }
    }

    /**
     * Reads the "data" object of the raw answer and maps it with Gson. A missing "data" and
     * malformed JSON both give null, which save() treats as nothing to hand back.
     */
    private static CloudDiskFile1 parseFolder(String answer) {
        try {
            JSONObject data = new JSONObject(answer).optJSONObject("data");
            return data == null ? null : GsonFactory.fromJson(data.toString(), CloudDiskFile1.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
