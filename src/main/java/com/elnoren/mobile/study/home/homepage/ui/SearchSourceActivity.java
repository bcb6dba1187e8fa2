/*
 * Search screen for study resources built on BaseSearchActivity. The search URL and hint are read
 * from the Intent before the base onCreate runs. Typing adds a lazily created SearchFragment to
 * R.id.container and passes the keyword to it through switchContent. Keywords also flow back: the
 * fragment reports one through textListener, which writes it into the edit box and syncs
 * sourcePresenter, while the presenter's keyword changes arrive in onKeywordChanged and search
 * without loading.
 */
package com.elnoren.mobile.study.home.homepage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;

import com.elnoren.mobile.R;

import app.home.recommend.MessageCallback;
import app.home.recommend.ui.SearchFragment;
import app.common.search.base.BaseSearchActivity;
import lib.core.module.search.SourcePresenter;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

/**
 * 学习资源列表检索页面
 */
public class SearchSourceActivity extends BaseSearchActivity {

    /**
     * 搜索的配置链接
     */
    public String searchUrl;
    public String searchHint;
    public SearchFragment searchFragment;
    public MessageCallback textListener = new MessageCallback() {
        @Override
        public void onMessage(String keyword) {
            ImageLoader2.hideSoftInput(SearchSourceActivity.this, searchEdit);
            // A null keyword becomes "", so the setText and setSelection(length) calls below stay
            // valid.
            if (keyword == null) {
                keyword = "";
            }

            // The text watcher is detached while the text is set. Otherwise afterTextChanged would
            // fire and start another search, echoing the fragment's own keyword back to it.
            searchEdit.removeTextChangedListener(SearchSourceActivity.this);
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            searchEdit.addTextChangedListener(SearchSourceActivity.this);

            // 同步关键字到数据源
            sourcePresenter.setKeyword(keyword);
        }
    };

    /**
     * 显示搜索结果
     */
    private void showSearchResult(String keyword) {
        if (getSearchFragment() == null) {
            return;
        }

        Fragment fragment = getSearchFragment();
        // commitNow attaches the fragment synchronously, so it is already added when performSearch
        // calls switchContent right after.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }

        updateSearchKeyword(keyword);

        performSearch(keyword, true);
    }

    /**
     * 绑定资源列表模块回调
     */
    private void bindSourceCallback() {
        sourcePresenter.setOnKeywordListener(new SourcePresenter.OnKeywordListener() {
            @Override
            public void onKeyword(String keyword) {
                onKeywordChanged(keyword);
            }
        });
    }

    /**
     * 获取传递数据
     */
    private void readIntentExtras() {
        setSearchMode(false);
        searchType = 42;
        searchUrl = getIntent().getStringExtra("home_search_url");
        searchHint = getIntent().getStringExtra("home_search_hint");
    }

    /**
     * 以非加载模式执行搜索
     */
    @Override
    public void onKeywordChanged(String keyword) {
        // Keywords reported by sourcePresenter are passed on with load set to false; typed text
        // goes through showSearchResult with load set to true.
        performSearch(keyword, false);
    }

    /**
     * 获取搜索结果fragment，不存在则创建
     */
    @Override
    public Fragment getSearchFragment() {
        // The fragment is created once and takes searchUrl at that moment. Because
        // readIntentExtras runs first in onCreate, the URL from the Intent is already set when the
        // user first types.
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("search_url", searchUrl);
            searchFragment.setArguments(bundle);
            // 回调到本页面
            searchFragment.setExternalListener(textListener);
        }
        return searchFragment;
    }

    /**
     * 执行搜索请求
     */
    private void performSearch(String keyword, boolean load) {
        // An empty keyword does nothing, so clearing the box leaves the fragment showing its last
        // content.
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }

        this.searchFragment.switchContent(load, keyword);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While the base class holds composing text, the change is ignored entirely: the clear
        // button is not updated and no search runs.
        if (super.composingText != null) {
            return;
        }
        String keyword = s.toString();
        if (StringUtils2.isBlank(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        showSearchResult(keyword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 读取传递的数据
        readIntentExtras();

        // readIntentExtras is called before super.onCreate, so the search mode, type, URL and hint
        // are already set when the base activity initialises.
        super.onCreate(savedInstanceState);

        // The configured hint wins when present; otherwise the string resource is used, including
        // when the activity was opened with start(), which passes no extras.
        if (StringUtils2.isEmpty(searchHint)) {
            searchEdit.setHint(getString(R.string.string_home_search_information));
        } else { // 来自配置
            searchEdit.setHint(searchHint);
        }
        searchEdit.setTextColor(Color.parseColor("#333333"));
        voiceButton.setVisibility(View.GONE);

        // 默认为开启
        sourcePresenter.setSourceEnabled(true);
        // 绑定资源回调
        bindSourceCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSearchText(String text) {
        // Text set through this method is kept from triggering afterTextChanged, so setting it
        // does not start a search.
        searchEdit.removeTextChangedListener(this);
        super.setSearchText(text);
        searchEdit.addTextChangedListener(this);
    }

    /**
     * 启动搜索页面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchSourceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 携带搜索链接和提示启动搜索页面
     */
    public static void startWithSearch(Context context, String url, String hint) {
        Intent intent = new Intent(context, SearchSourceActivity.class);
        intent.putExtra("home_search_url", url);
        intent.putExtra("home_search_hint", hint);
        context.startActivity(intent);
    }
}
