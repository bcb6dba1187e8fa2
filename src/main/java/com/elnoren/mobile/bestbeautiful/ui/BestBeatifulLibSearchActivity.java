package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;

import com.elnoren.mobile.R;

import app.common.search.base.BaseSearchActivity;
import app.briralin.ui.BriraLinSearchFragment;

/**
 * 最美图书馆搜索页
 */
public class BestBeatifulLibSearchActivity extends BaseSearchActivity {
    public BriraLinSearchFragment resultFragment = null;

    @Override
    public String getHint() {
        return getString(R.string.please_input_best_beautiful_libs);
    }

    /**
     * Reuses the result fragment if it is already the one on screen. Otherwise it creates and
     * shows a new one, then passes the keyword to it; a fragment already shown searches again.
     */
    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        if (currentFragment instanceof BriraLinSearchFragment) {//判断当前展示的Fragment是否为BestLibsSearchFragment
            resultFragment = (BriraLinSearchFragment) currentFragment;
        } else {
            resultFragment = BriraLinSearchFragment.newInstance();
            showFragment(resultFragment);
        }
        resultFragment.setKeyword(keyword);
        if (resultFragment.isAdded()) {
            resultFragment.onReload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only while the search results fragment is the one being shown.
        if (currentFragment instanceof BriraLinSearchFragment) {
            resultFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
