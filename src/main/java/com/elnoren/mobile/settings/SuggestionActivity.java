/*
 * Collects free-text feedback and sends it to the server as a GET request built from a URL
 * template. A watcher counts characters against a 200-character limit and disables submit while
 * the text is over it. Submitting checks that the text is not empty and that the account email, if
 * any, is well formed. It then shows a sending overlay until the request callback reports a
 * result. A size listener on the root layout detects the keyboard opening or closing and toggles a
 * blank area below the input.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ResizeLayout;
import com.elnoren.study.account.AccountManager;

import app.net.ApiUrls;
import app.main.core.net.RequestTask;
import app.core.ui.base.BaseActivity;
import app.common.task.TaskCallback2;
import base.common.util.FileUtil;
import app.common.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.common.util.StringUtils2;

/**
 * 意见反馈界面<br/>
 * 其中email为用户登录后的email
 */
public class SuggestionActivity extends BaseActivity implements
        View.OnClickListener, ResizeLayout.OnSizeChangedListener {

    public static final int WORD_LIMIT = 200; // 动态字数限制

    public EditText etContent;
    public Button btnSubmit;
    public View rlSending; // 提交时的遮罩
    public TextView tvLimit;
    public View viewEmpty; // 空白区域, 用于退出键盘

    /**
     * 验证邮箱格式是否正确
     */
    private boolean isValidEmail(String email) {
        String check = "^[a-z0-9A-Z._%+-]+@([a-z0-9A-Z-]+\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    /**
     * 初始化视图
     */
    private void injectViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.suggestions);
        tvLimit = (TextView) findViewById(R.id.tvSuggestionLimit);
        viewEmpty = findViewById(R.id.emptyView);
        ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
        resizeLayout.setOnSizeChangedListener(this);

        etContent = (EditText) findViewById(R.id.etSuggestionContent);
        // 添加动态数字变化
        etContent.addTextChangedListener(this.new WordLimitWatcher());
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);

        this.rlSending = findViewById(R.id.rlSending);
    }

    /**
     * 提交内容
     */
    public void submitSuggestion() {
        String content = this.etContent.getText().toString();
        String email = AccountManager.getInstance().getAccount().getEmail();
        // Empty content stops the submit. A missing email is allowed, and only an email that is
        // present must pass the format check.
        if (StringUtils2.isEmpty(content)) {
            ToastUtils.show(this, "反馈内容不能为空");
            return;
        } else {
            if (!StringUtils2.isEmpty(email)) {
                if (!isValidEmail(email)) {
                    ToastUtils.show(this, "您输入的不是有效的邮箱地址");
                    return;
                }
            }
        }

        String url;
        rlSending.setVisibility(View.VISIBLE);
        try {
            // UTF-8 is always supported in Java, so the catch never runs in practice. Encoding
            // keeps spaces and & in the text from breaking the query string.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The template takes four values: the encoded content, the account email and two empty
        // strings.
        url = String.format(ApiUrls.feedbackUrl, content, email, "", "");

        RequestTask sendTask = new RequestTask();
        sendTask.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object obj) {
                // The task's result is read as an integer code. Only 1 counts as success, which
                // clears the text and closes the page, while 0, 2 and 3 all show a failure
                // message.
                int tag = (Integer) obj;
                if (tag == 0) { // failed
                    ToastUtils.show(SuggestionActivity.this, "提交失败");
                } else if (tag == 1) { // success
                    ToastUtils.show(SuggestionActivity.this, "提交成功，谢谢您的反馈！");
                    etContent.setText("");
                    finish();
                } else if (tag == 2) { // error
                    ToastUtils.show(SuggestionActivity.this, "提交失败");
                } else if (tag == 3) {
                    ToastUtils.show(SuggestionActivity.this, "提交失败");
                }
                // The overlay is hidden for every result code, including ones not listed above.
                rlSending.setVisibility(View.GONE);
            }
        });
        sendTask.execute(new String[]{url});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submitSuggestion();
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suggestion);
        injectViews();
    }

    /**
     * 监听键盘出现和隐藏
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A taller layout than before means the keyboard has closed. The blank area is removed in
        // that case and kept in the layout, but invisible, while the keyboard is up.
        boolean isDown = h > oldh;
        FileUtil.log("h:" + h + ", oldh:" + oldh);
        if (isDown) { // 隐藏键盘则隐藏遮罩
            this.viewEmpty.setVisibility(View.GONE);
        } else {
            this.viewEmpty.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKeyboardHidden() {
    }

    /**
     * 控制字数限制的视图变化
     */
    public class WordLimitWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole field rather than the changed range, and counts UTF-16 units, so a
            // character outside the basic plane counts as two.
            String content = etContent.getText().toString();
            int len = content.length();
            int left = 0;
            int overflow = 0;
            boolean isLimit = true;
            // At exactly 200 characters the text is still allowed, with 0 left and submit enabled.
            if (len <= WORD_LIMIT) {
                left = WORD_LIMIT - len;
                tvLimit.setTextColor(getResources().getColor(
                        android.R.color.black));
                if (!btnSubmit.isEnabled()) {
                    btnSubmit.setEnabled(true);
                }
                isLimit = true;
            } else {
                // For example, 215 characters gives an overflow of 15: the count turns red and
                // submit is disabled until the text is shortened.
                overflow = len - WORD_LIMIT;
                tvLimit.setTextColor(0xffff0000);
                if (btnSubmit.isEnabled()) {
                    btnSubmit.setEnabled(false);
                }
                isLimit = false;
            }

            if (isLimit) {
                tvLimit.setText(getString(R.string.weibo_word_limit, left));
            } else {
                tvLimit.setText(getString(R.string.weibo_word_overflow, overflow));
            }
        }

    }
}
