/*
 * Edits the account's display name. The field is prefilled from the account passed in the intent
 * and held to at most 14 characters. The save action sends the text through viewModel.updateName
 * and closes on success, or shows an error and stays open. If the name is unchanged it closes
 * without a request. finish is overridden so that every close path first hides the soft keyboard.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

import app.core.ui.base.BaseActivity;
import shared.app.mobile.util.KeyboardUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

public class PersonNameEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the input filter's limit and to cut the prefilled name; a 20-character stored
     * name shows only its first 14.
     */
    public static final int NAME_MAX_LENGTH = 14;
    public CToolbar toolbar;
    public ImageView clearIcon;
    public EditText nameEdit;
    public Account account;
    public Activity activity;
    public View loadingView;
    public PersonViewModel viewModel;
    //初始化toolbar事件
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar topBar, View view) {
            // The left action closes the screen, and the keyboard is hidden by the finish
            // override. The right action hides the keyboard and then submits.
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                submitName();
            }
        }
    };

    /**
     * Making loadingView clickable lets it take touches while it is shown, so the views under it
     * do not receive them.
     */
    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(R.string.commen_Save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        nameEdit = findViewById(R.id.editName);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LENGTH)});
        clearIcon = findViewById(R.id.iv_delete);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setClickable(true);
        toolbar.setTitle("姓名修改");
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            account = args.getParcelable("userInfo");
        }
        // A missing account and a null name both leave the field empty.
        String nameText = "";
        if (account != null) {
            nameText = account.getName();
        }
        if (nameText == null) {
            nameText = "";
        }
        if (!StringUtils2.isEmpty(nameText) && nameText.length() > NAME_MAX_LENGTH) {
            nameText = nameText.substring(0, NAME_MAX_LENGTH);
        }
        nameEdit.setText(nameText);
        // Places the cursor after the prefilled text.
        nameEdit.setSelection(nameEdit.length());
        toolbar.setOnActionClickListener(toolbarListener);
        clearIcon.setOnClickListener(this);
    }

    private void submitName() {
        String name = nameEdit.getText().toString();
        // An unchanged name closes without a request; without an account the field started empty.
        if (StringUtils2.isEqual(name, account == null ? "" : account.getName())) {
            finish();
            return;
        }
        // The save action stays unclickable until the reply arrives and is re-enabled on both
        // outcomes. Because a stored name longer than 14 characters differs from the field, saving
        // such a name without edits sends the 14-character version.
        toolbar.getRightAction().setClickable(false);
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText("正在修改信息，请稍候…");
        loadingView.setVisibility(View.VISIBLE);
        // A result of 1 closes the screen; any other result shows the server's error, or a
        // fallback message when that error is empty.
        viewModel.updateName(name, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult response) {
                loadingView.setVisibility(View.GONE);
                if (response.getResult() == 1) {
                    activity.finish();
                } else {
                    String msg = response.getErrorMsg();
                    if (StringUtils2.isEmpty(msg)) {
                        msg = "修改失败";
                    }
                    ToastUtils.show(activity, msg);
                }
                toolbar.getRightAction().setClickable(true);
            }
        });
    }

    /**
     * Every close path hides the keyboard first, including the back action, success and the
     * unchanged-name exit.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name_edit);
        activity = this;
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon is registered for clicks on this screen.
        if (v == clearIcon) {
            nameEdit.setText("");
        }
    }
}
