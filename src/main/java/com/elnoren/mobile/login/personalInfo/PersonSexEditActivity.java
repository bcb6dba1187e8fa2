/*
 * Lets the user choose between two rows, the male row storing 1 and the female row storing 0, and
 * marks the choice with a check. The initial choice comes from the account in the intent,
 * normalised to 0 or 1. The done action sends selectedSex through viewModel.updateSex unless it
 * equals the stored value. Success shows a toast and closes; failure shows an error and stays
 * open.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.model.Account;

import app.core.ui.base.BaseActivity;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

public class PersonSexEditActivity extends BaseActivity implements View.OnClickListener {
    public CToolbar toolbar;
    public Account account;
    public Activity activity;
    public View loadingView;
    public PersonViewModel viewModel;
    public View maleItem;
    public TextView maleCheck;
    public View femaleItem;
    public TextView femaleCheck;
    /**
     * Current choice, always 0 or 1 after initViews and changed only by taps on the rows.
     */
    public int selectedSex;
    //初始化toolbar事件
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar topBar, View view) {
            // The left action closes the screen and the right action submits the current choice.
            if (view == toolbar.getLeftAction()) {
                finish();
            } else if (view == toolbar.getRightAction()) {
                submitSex();
            }
        }
    };

    /**
     * A value of 1 shows only the male check and 0 shows only the female check; any other value
     * leaves both as they are.
     */
    private void updateSexChecks(int sex) {
        if (sex == 1) {
            maleCheck.setVisibility(View.VISIBLE);
            femaleCheck.setVisibility(View.GONE);
        } else if (sex == 0) {
            maleCheck.setVisibility(View.GONE);
            femaleCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the loading view clickable so it takes touches while shown, and clears the toolbar
     * title.
     */
    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(getString(R.string.comment_done));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        maleItem = findViewById(R.id.rlMale);
        maleCheck = findViewById(R.id.tvMaleCheck);
        femaleItem = findViewById(R.id.rlFemale);
        femaleCheck = findViewById(R.id.tvFemaleCheck);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setClickable(true);
        toolbar.setTitle("");
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            account = args.getParcelable("userInfo");
        }
        // A missing account gives 0, and any stored value other than 0 or 1 becomes 1. For
        // example, a stored 2 starts the screen with the male row checked.
        int sex = 0;
        if (account != null) {
            sex = account.getSex();
        }
        if (sex != 1 && sex != 0) {
            sex = 1;
        }
        selectedSex = sex;
        updateSexChecks(sex);
        toolbar.setOnActionClickListener(toolbarListener);
        maleItem.setOnClickListener(this);
        femaleItem.setOnClickListener(this);
    }

    private void submitSex() {
        // Compares with the raw stored value, so a normalised out-of-range value never matches and
        // always submits. A missing account also always submits.
        if (account != null && selectedSex == account.getSex()) {
            finish();
            return;
        }
        // The done action stays unclickable while the request runs and is re-enabled after either
        // reply.
        toolbar.getRightAction().setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        // On a result of 1 it shows the server's message, or a fallback when that message is
        // empty, then closes. Otherwise it shows the error message, or its own fallback, and stays
        // open.
        viewModel.updateSex(selectedSex, this).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult response) {
                loadingView.setVisibility(View.GONE);
                if (response.getResult() == 1) {
                    String msg = response.getMsg();
                    if (StringUtils2.isEmpty(msg)) {
                        msg = "修改成功";
                    }
                    ToastUtils.show(activity, msg);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_sex_edit);
        activity = this;
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // A tap only updates selectedSex and the checks; nothing is sent until the done action.
        if (v == maleItem) {
            selectedSex = 1;
            updateSexChecks(selectedSex);
        } else if (v == femaleItem) {
            selectedSex = 0;
            updateSexChecks(selectedSex);
        }
    }
}
