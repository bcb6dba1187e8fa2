/*
 * Opens course search by passing the intent's optional "args" bundle, or a new one, with the
 * intent's "mode" added, to MyCourseSearchFragment in a single container.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import core.app.net.course.MyCourseSearchFragment;
import app.core.ui.base.BaseActivity;
import app.common.util.StringUtils2;

public class MyCourseSearchActivity extends BaseActivity {

    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        int mode = intent.getIntExtra("mode", 0);

        if (args != null) {
            keyword = args.getString("key");
        } else {
            args = new Bundle();
        }
        args.putInt("mode", mode);

        // With no preset keyword the keyboard opens for typing; with one, it stays hidden while
        // results show. This is set before the content view is created.
        if (StringUtils2.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE ); // 自动弹出软件盘
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ); // 隐藏软件盘
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flContainer, MyCourseSearchFragment.newInstance(args))
                .commit();
    }
}
