/*
 * Lets the user confirm a connection to a projector device picked in ProjectorSettingsActivity.
 * onCreate takes the Device from the launching intent, then wires the cancel and confirm buttons
 * and a password field whose content gates the confirm button. Confirming passes the device to
 * ProjectorConnector, reports RESULT_OK to the caller and closes the page. Cancelling behaves like
 * the back key.
 */
package com.elnoren.mobile.projector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.ui.base.BaseActivity;
import app.net.module.projector.ProjectorConnector;

/**
 * 功能描述：演示器连接页面
 */
public class ProjectorConnectActivity
        extends BaseActivity {

    public TextView hintView;
    public TextView passwordHint;
    public EditText passwordInput;
    public Button cancelButton;
    public Button confirmButton;
    /**
     * Must be set in onCreate before initViews runs, because initViews reads its PC name for the
     * prompt.
     */
    public Device device;

    private void initViews() {
        //取消按钮
        cancelButton = (Button) findViewById(R.id.btnLeft);
        cancelButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setText(getString(R.string.comment_cancle));
        //确定按钮
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setText(getString(R.string.comment_done));
        confirmButton.setOnClickListener(new ButtonClickListener());
        confirmButton.setEnabled(false);//默认不可点击
        confirmButton.setVisibility(View.VISIBLE);

        passwordHint = (TextView) findViewById(R.id.tvInputHint);
        passwordHint.setText("请输入“" + device.getPcname() + "”的密码");
        passwordInput = (EditText) findViewById(R.id.etPassword);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field rather than s and trims it first, so input of only spaces such
                // as "   " keeps confirm disabled, while " a " enables it.
                if (passwordInput.getText().toString().trim().length() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        // Expects a bundle extra "args" holding a Parcelable under "device", which is the shape
        // DeviceItemClickListener in ProjectorSettingsActivity builds.
        Bundle args = getIntent().getBundleExtra("args");
        device = args.getParcelable("device");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A separate instance is attached to each button, and it tells the two apart by comparing the
     * clicked view's id with each button's id.
     */
    public final class ButtonClickListener
            implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == cancelButton.getId()) {
                onBackPressed();
            } else if (id == confirmButton.getId()) {
                ProjectorConnector.getInstance().connect(ProjectorConnectActivity.this, device);
                // ProjectorSettingsActivity reacts to RESULT_OK under its REQUEST_CODE by
                // redrawing its device list.
                setResult(RESULT_OK);
                finish();
            }
        }

    }

}
