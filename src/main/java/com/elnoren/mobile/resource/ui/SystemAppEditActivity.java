/*
 * Edit screen for one built-in app Resource passed in the "resource" extra, offering a single move
 * action. The label shows the resource's current place based on its cfid. Tapping the folder row
 * flips cfid between 0 and -1 and returns the resource to the caller under "data".
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.core.base.BaseActivity2;

public class SystemAppEditActivity extends BaseActivity2 {
    private Button leftButton;
    private TextView titleView;
    private LinearLayout folderLayout;
    private TextView folderNameView;
    private Resource resource;

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemAppEditActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.folder_move_to));
        folderNameView = (TextView) findViewById(R.id.tvFolderName);
        // cfid 0 shows the root label; any other value shows the system app label.
        if (resource != null) {
            if (resource.getCfid() == 0) {
                folderNameView.setText(getString(R.string.note_root));
            } else {
                folderNameView.setText(getString(R.string.system_app));
            }
        }

        folderLayout = (LinearLayout) findViewById(R.id.llFolder);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMove();
            }
        });
    }

    private void saveMove() {
        // 0 becomes -1, and any other value, -1 included, becomes 0, so each tap moves the
        // resource to the other place.
        if (resource.getCfid() == 0) {
            resource.setCfid(-1L);
        } else {
            resource.setCfid(0L);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Key names "data" and "resource" are the ones SystemAppActivity.onActivityResult reads.
        bundle.putParcelable("resource", resource);
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app_edit);
        // initViews reads this field, so it must be loaded first; without the extra the label is
        // left unset.
        resource = getIntent().getParcelableExtra("resource");
        initViews();
    }
}
