/*
 * Lets the user replace the account's phone number by requesting a verification code and then
 * submitting the number, code and dialing prefix. The send button goes through getValidatedPhone
 * to AccountManager.sendPhoneCode, and a successful send starts countdownTimer, whose listener
 * disables and relabels the button until the countdown ends. The OK button goes through
 * submitPhoneChange to viewModel.modifyPhone and then onEditResult. That either saves the number
 * locally and finishes, or opens a three-choice popup whose pick is routed through
 * dispatchPhoneChange to a server URL. The dialing prefix starts as "86" and is replaced by
 * whatever the national-code picker returns in onActivityResult.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import shared.app.mobile.timer.CountdownHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import shared.app.account.callback.AccountUpdater;
import shared.app.account.callback.SendCodeCallback;
import app.core.ui.base.BaseActivity;
import app.main.mobile.common.popup.SortPopupWindow;
import shared.app.mobile.util.KeyboardUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonEmailPhoneEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to NationalCodeActivity.startForResult and matched again in onActivityResult, so only
     * the picker's reply can change nationalCode.
     */
    public static final int REQUEST_CODE_NATIONAL_CODE = 0xbb01;
    /**
     * Handed to AccountManager.refreshAccount once a login or bind choice has been verified.
     */
    public static final String UNAME_LOGIN_URL = "https://sso.login.example/apis/login/userLogin4Uname.do";
    public CToolbar toolbar;
    public EditText emailPhoneEdit;
    public EditText validCodeEdit;

    public Button sendCodeButton;
    public ImageView clearIcon;
    //验证码倒计时
    public CountdownHelper countdownTimer;
    /**
     * Passed with a step of 1 to countdownTimer.start, and only after a code was sent
     * successfully.
     */
    public int countdownSeconds = 60;
    public Account account;
    /**
     * Set to this in onCreate so that the anonymous callbacks can show toasts, set the result and
     * finish.
     */
    public Activity activity;
    public TextView tipText;
    public View loadingView;
    public Button okButton;
    public PersonViewModel viewModel;
    /**
     * Prefix digits without a plus sign, sent with both the code request and the change request;
     * the plus is added only to the label in onActivityResult.
     */
    public String nationalCode = "86";
    public TextView nationalCodeText;
    //初始化toolbar事件
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar topBar, View view) {
            // Only the left action is handled here; any other toolbar action does nothing.
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Reached from the right icon of the bind row in the phone-exists popup; the confirm button
     * has no listener, so it only closes the dialog.
     */
    private void showBindAccountDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.bind_account_dialog_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    //手机号已经绑定的弹窗
    private void showBindCommonDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.bind_account_common_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * Rows are built in the fixed order update, login, bind, and only the bind row has a right
     * icon. onSelect matches a row by comparing its title with the same string resources, so a
     * row's title and its branch there must stay in step.
     */
    private List<BottomItem> createBottomItems() {
        BottomItem updateItem = new BottomItem();
        updateItem.setTitle(getString(R.string.update_this_phone));
        BottomItem loginItem = new BottomItem();
        loginItem.setTitle(getString(R.string.login_by_this_phone));
        BottomItem bindItem = new BottomItem();
        bindItem.setRight(R.drawable.bind_account_tip);
        bindItem.setTitle(getString(R.string.bind_this_phone));
        List<BottomItem> items = new ArrayList<>();
        items.add(updateItem);
        items.add(loginItem);
        items.add(bindItem);
        return items;
    }

    /**
     * Returns the typed number, or null after telling the user why: blank input shows a toast, and
     * input equal to the stored phone shows a dialog. The comparison is exact, so "13800000000 "
     * with a trailing space does not count as the current number. Callers only need to stop on
     * null.
     */
    public String getValidatedPhone() {
        String editPhone = emailPhoneEdit.getText().toString();
        if (StringUtils2.isBlank(editPhone)) {
            ToastUtils.show(activity, R.string.input_phone);
            return null;
        }
        if (editPhone.equals(account.getPhone())) {
            showBindCommonDialog();
            return null;
        }
        return editPhone;
    }

    //发送手机验证码
    private void sendValidCode() {
        // A null here has already been explained to the user; isEmpty also covers null.
        String editPhone = getValidatedPhone();
        if (StringUtils2.isEmpty(editPhone)) {
            return;
        }
        // onStart disables the button before the request and onError re-enables it. On success the
        // button stays disabled because the countdown takes over and re-enables it in onFinish.
        AccountManager.getInstance().sendPhoneCode(this, editPhone, nationalCode, new SendCodeCallback() {
            @Override
            public void onStart() {
                setSendCodeEnabled(false);
            }

            @Override
            public void onError(String errorMsg) {
                setSendCodeEnabled(true);
                ToastUtils.show(activity, errorMsg);
            }

            @Override
            public void onSuccess(String successMsg) {
                countdownTimer.start(countdownSeconds, 1);
                ToastUtils.show(activity, successMsg);
            }
        });
    }

    /**
     * Reads the account from the "userInfo" parcelable in the "args" bundle; an account must be
     * supplied, since its phone is read straight after. When the account has no phone but does
     * have a student code, the tip and the add-phone title are shown; otherwise the verify title
     * is used.
     */
    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        emailPhoneEdit = findViewById(R.id.etEmail_phone);
        validCodeEdit = findViewById(R.id.etValid_code);
        sendCodeButton = findViewById(R.id.getValidCode);
        loadingView = findViewById(R.id.pbWait);
        clearIcon = findViewById(R.id.iv_delete);
        nationalCodeText = findViewById(R.id.tv_national_code);
        okButton = findViewById(R.id.btnOk);
        tipText = findViewById(R.id.tvTip);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            account = args.getParcelable("userInfo");
        }
        if (StringUtils2.isEmpty(account.getPhone()) && !StringUtils2.isEmpty(account
                .getStudentcode())) {
            tipText.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.title_add_phone);
        } else {
            toolbar.setTitle(R.string.title_vali_phone);
        }

        emailPhoneEdit.setHint(R.string.input_new_phone);
        nationalCodeText.setVisibility(View.VISIBLE);
        nationalCodeText.setOnClickListener(this);
        // Hides the clear icon if the field starts empty; after that, watchInputForClear keeps the
        // icon in step with the text.
        if (StringUtils2.isEmpty(emailPhoneEdit.getText().toString())) {
            clearIcon.setVisibility(View.GONE);
        }
        watchInputForClear(emailPhoneEdit, clearIcon);
        sendCodeButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarListener);
        okButton.setOnClickListener(this);
    }

    /**
     * Toggles setClickable rather than setEnabled, so the two text colours are the only visible
     * sign of the state.
     */
    private void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(Color.parseColor("#0099ff"));
        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * The popup is titled with the phone-exists tip and lists the rows from createBottomItems, and
     * the choice comes back as the row title.
     */
    private void showPhoneExistDialog(PhoneEditResult result) {
        SortPopupWindow popupWindow = new SortPopupWindow();
        popupWindow.init(this, createBottomItems(), getString(R.string.phone_exist_tip), false);
        popupWindow.setListener(new SortPopupWindow.SortPopupListener() {
            @Override
            public void onSelect(String sortBy) {
                // Maps the chosen title to a URL from the result and a type: update gives
                // changeUrl and type 1, login gives loginUrl and type 2, and bind gives mergeUrl
                // and type 3.
                int changeType = 1;
                String url = "";
                if (StringUtils2.isEqual(sortBy, getString(R.string.update_this_phone))) {
                    url = result.getChangeUrl();
                    changeType = 1;
                } else if (StringUtils2.isEqual(sortBy, getString(R.string.login_by_this_phone))) {
                    url = result.getLoginUrl();
                    changeType = 2;
                } else if (StringUtils2.isEqual(sortBy, getString(R.string.bind_this_phone))) {
                    url = result.getMergeUrl();
                    changeType = 3;
                }
                dispatchPhoneChange(url, changeType);
            }

            @Override
            public void onCancel() {

            }
        });
        popupWindow.setActionListener(new SortPopupWindow.ActionListener() {
            @Override
            public void onLeftIconClick(String item, int position) {
            }

            @Override
            public void onRightIconClick(String item, int position) {
                showBindAccountDialog();
            }
        });
        popupWindow.show(findViewById(R.id.rlParent));
    }

    /**
     * Shows the loading view, calls viewModel.verifyPhoneCode with the chosen URL and observes the
     * reply for this activity's lifecycle. A result of 1 with type 1 saves the new number locally;
     * types 2 and 3 refresh the account and return to the caller. Any other result shows the
     * server's error, or a fallback message when that error is empty.
     */
    private void dispatchPhoneChange(String url, final int changeType) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.verifyPhoneCode(getApplicationContext(), url)
                .observe(this, new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult result) {
                        loadingView.setVisibility(View.GONE);
                        if (result.getResult() == 1) {
                            if (changeType == 1) {
                                saveNewPhone();
                            } else if (changeType == 2 || changeType == 3) {
                                refreshAccountAndFinish();
                            }
                        } else {
                            String msg = result.getErrorMsg();
                            if (StringUtils2.isEmpty(msg)) {
                                msg = "失败了，稍后重试吧";
                            }
                            ToastUtils.show(activity, msg);
                        }
                    }
                });
    }

    /**
     * Starts an account refresh, then after 150 ms sets RESULT_OK with an "args" bundle holding
     * refreshFromNet=true and finishes, so the caller can tell it should reload. The delay only
     * postpones finishing; nothing here waits for the refresh to complete.
     */
    private void refreshAccountAndFinish() {
        AccountManager.getInstance().refreshAccount(UNAME_LOGIN_URL);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("refreshFromNet", true);
                intent.putExtra("args", bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }, 150);
    }

    /**
     * A result of 1 with type 1 means the number was changed. A result of 1 with any other type
     * opens the phone-exists popup. Any other result shows an error toast. The toolbar's right
     * action is made clickable again on every path, undoing submitPhoneChange.
     */
    private void onEditResult(PhoneEditResult result) {
        loadingView.setVisibility(View.GONE);
        if (result.getResult() == 1) {
            if (result.getType() == 1) {
                saveNewPhone();
            } else {
                showPhoneExistDialog(result);
            }
        } else {
            String msg = result.getErrorMsg();
            if (StringUtils2.isEmpty(msg)) {
                msg = "修改失败";
            }
            ToastUtils.show(activity, msg);
        }
        toolbar.getRightAction().setClickable(true);
    }

    /**
     * Checks the number first, since getValidatedPhone shows its own message, and only then checks
     * that the code is not empty. Both checks must pass before the toolbar action is disabled and
     * the loading view shown.
     */
    private void submitPhoneChange() {
        String phone = getValidatedPhone();
        String validCode = validCodeEdit.getText().toString();
        if (StringUtils2.isEmpty(phone)) {
            return;
        }
        if (StringUtils2.isEmpty(validCode)) {
            ToastUtils.show(this, R.string.input_validcode);
            return;
        }
        toolbar.getRightAction().setClickable(false);
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText("正在修改信息，请稍候…");
        loadingView.setVisibility(View.VISIBLE);
        // The reply is observed for this activity's lifecycle and handed to onEditResult.
        viewModel.modifyPhone(getApplicationContext(), nationalCode, phone, validCode).observe(this, new Observer<PhoneEditResult>() {
            @Override
            public void onChanged(@Nullable PhoneEditResult result) {
                onEditResult(result);
            }
        });
    }

    /**
     * Hides the soft keyboard before closing; no result is set here, so the caller gets the
     * default cancelled result.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        finish();
    }

    //根据输入内容显示或隐藏清除按钮
    private void watchInputForClear(EditText editText, final ImageView clearIcon) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils2.isEmpty(s.toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Writes the number into both this screen's account copy and the account held by
     * AccountManager; the updater returns true for that change. The number is read from the field
     * when this runs. It then finishes without setting a result, unlike refreshAccountAndFinish.
     */
    private void saveNewPhone() {
        final String phone = emailPhoneEdit.getText().toString();
        AccountManager.getInstance().updateAccount(new AccountUpdater() {
            @Override
            public boolean update(Account loginAccount) {
                account.setPhone(phone);
                loginAccount.setPhone(phone);
                return true;
            }
        });
        activity.finish();
    }

    /**
     * Reacts only to the picker's request code with RESULT_OK and non-null data. For example, a
     * returned code "44" makes the label "+44" and nationalCode "44".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NATIONAL_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                NationalCode code = data.getExtras().getParcelable("nationalCode");
                nationalCodeText.setText("+" + code.getCode());
                nationalCode = code.getCode();
            }
        }
    }

    /**
     * The layout must be set before initViews looks up views. activity and viewModel are assigned
     * before any listener can fire. The countdown helper is created before any click can call
     * start on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_email_validate);
        activity = this;
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        initViews();
        countdownTimer = new CountdownHelper();
        countdownTimer.setCountdownListener(countdownListener);
    }

    /**
     * Dispatches by view identity; the OK path hides the keyboard before submitting.
     */
    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            sendValidCode();
        } else if (v == clearIcon) {
            emailPhoneEdit.setText("");
        } else if (v == nationalCodeText) {
            NationalCodeActivity.startForResult(this, REQUEST_CODE_NATIONAL_CODE);
        } else if (v == okButton) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            submitPhoneChange();
        }
    }

    /**
     * onStart disables the send button, onTick shows the seconds left, and onFinish re-enables the
     * button and changes its text to a retry label.
     */
    public CountdownHelper.CountdownListener countdownListener = new CountdownHelper.CountdownListener() {
        //开始统计
        @Override
        public void onStart() {
            setSendCodeEnabled(false);
        }

        @Override
        public void onFinish() {
            setSendCodeEnabled(true);
            sendCodeButton.setText("重新获取");
        }

        //统计中
        @Override
        public void onTick(int recLen) {
            sendCodeButton.setText(recLen + "s后重新获取");
        }
    };
}
