/*
 * Hosts a BestLibFragment, a four-page pager with swiping disabled, under a title bar whose
 * buttons act on the current page. When the fragment selects a page, it calls onPageSwitch through
 * PageSwitchListener, and the activity then shows only the title-bar views for that page. The
 * submit and cancel buttons forward to the fragment, which passes them to its page-2
 * LibsPublishFragment. Activity results with request code 2457 come from the about screen and may
 * jump to page 2. All other results go to the fragment, which forwards them to the page currently
 * shown.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.common.util.ToastUtils;
import app.core.base.BaseActivity2;
import app.briralin.ui.BriraLinMyFragment;
import app.briralin.ui.BriraLinRankingFragment;
import app.briralin.ui.LibsNewFragment;
import app.briralin.ui.LibsPublishFragment;
import app.briralin.ui.PageLoadListener;
import app.core.module.page.common.PageSwitchListener;
import app.core.module.page.common.PlaceholderFragment;
import app.core.module.pager.base.BasePagerFragment;
import common.log.Logger;

/**
 * 最美图书馆页面
 */
public class BestBeatifulLibActivity extends BaseActivity2 implements PageSwitchListener, View.OnClickListener, LibsPublishFragment.ErrorListener2 {

    public View titleBar = null;
    public Button cancelButton = null;
    public Button submitButton = null;
    public Button homeButton = null;
    public ImageView aboutIcon = null;
    public ImageView winningIcon;
    public TextView titleText = null;
    public String className = BestBeatifulLibActivity.class.getName().toString();

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleBar = findViewById(R.id.titleBar);
        cancelButton = (Button) findViewById(R.id.btnCancal);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        homeButton = (Button) findViewById(R.id.btnHome);
        aboutIcon = (ImageView) findViewById(R.id.ivAbout);
        winningIcon = (ImageView) findViewById(R.id.ivWinning);

        homeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        winningIcon.setOnClickListener(this);
    }

    /**
     * titleBar is not in this list, so once shown it stays visible across page switches.
     */
    private void hideAllViews() {
        hideView(cancelButton);
        hideView(submitButton);
        hideView(homeButton);
        hideView(aboutIcon);
        hideView(aboutIcon);
        hideView(titleText);
        hideView(winningIcon);

    }

    /**
     * Only writes visibility when it differs, avoiding needless layout passes.
     */
    private void hideView(View v) {
        if (v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    private void showView(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the exit animation replaces the default transition.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    public int currentPage = 0;
    public BestLibFragment contentFragment = null;
    public LibsPublishFragment.ResultCallback pageListener = null;
    public FragmentTransaction transaction = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2457 is the request code used when the about screen is opened below; an "isAction" extra
        // of true moves the pager to page 2.
        if (requestCode == 2457) {
            if (data != null && data.getBooleanExtra("isAction", false)) {
                contentFragment.setCurrentPage(2);
            }
        } else {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHome || v.getId() == R.id.btnHome) {
            finish();
        } else if (v.getId() == R.id.btnSubmit) {
            // Relies on the fragment's pager field, which is set only once the adapter has created
            // page 2.
            contentFragment.submitAction();
        } else if (v.getId() == R.id.btnCancal) {
            contentFragment.cancelAction();
        } else if (v.getId() == R.id.ivWinning) {
            Intent intent = new Intent(BestBeatifulLibActivity.this, BestBeautifulLibWinningActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        } else if (v.getId() == R.id.ivAbout) {
            Intent intent = new Intent(BestBeatifulLibActivity.this, BestBeautifulLibsAbout.class);
            // The result comes back to onActivityResult under code 2457.
            startActivityForResult(intent, 2457);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_beautiful_library);
        initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        contentFragment = new BestLibFragment();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContainer, contentFragment, "BestBeatifulLibActivity").commit();
        // Sets up the title bar for the default page right away, before the pager reports any
        // selection.
        onPageSwitch(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageSwitch(int position) {
        hideAllViews();
        currentPage = position;
        Logger.debug("wsg", "currentPage >>>>>>>>>> :" + currentPage);
        // Page 2 shows the submit button but not the about icon, and page 3 shows the winning icon
        // instead of the about icon; any other position leaves every button hidden.
        switch (currentPage) {
            case 3:
                showView(titleBar);
                showView(homeButton);
                showView(titleText);
                showView(winningIcon);
                titleText.setText(R.string.title_best_beautful);
                break;
            case 2:
                showView(submitButton);
                showView(homeButton);
                showView(titleText);
                titleText.setText(R.string.title_best_beautful);
                break;
            case 0:
            case 1:
                showView(titleBar);
                showView(homeButton);
                showView(titleText);
                showView(aboutIcon);
                titleText.setText(R.string.title_best_beautful);
                break;
        }
    }

    @SuppressLint("ValidFragment")
    static public class BestLibFragment extends BasePagerFragment {

        public PageSwitchListener host;
        public View contentView = null;
        public LibsNewFragment bestFragment = null;
        public LibsPublishFragment pager = null;
        public BriraLinRankingFragment publishFragment = null;
        public BriraLinMyFragment mineFragment = null;
        public boolean needsRefresh = false;

        /**
         * Ignores position and re-applies the scroll lock on every page selection and scroll
         * callback.
         */
        private void lockPager(int position) {
            viewPager.setForbidenScroll(true);
            viewPager.setExpenseOnTouch(true);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_best_beautiful;
        }

        @Override
        public int getPageCount() {
            return 0;
        }

        @Override
        public int getDefaultPage() {
            return 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public BasePagerAdapter createAdapter(Fragment host) {
            return new LibPagerAdapter(host.getChildFragmentManager());
        }

        public void cancelAction(){
            pager.dismissPopup();
        }

        public void submitAction(){
            pager.submit();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // 禁止左右滑动切换页面
            viewPager.setForbidenScroll(true);
            viewPager.setExpenseOnTouch(true);
            // Keeps one page on each side of the current one alive off screen.
            viewPager.setOffscreenPageLimit(1);

        }

        public class LibPagerAdapter extends BasePagerAdapter {

            public LibPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                // Pages 0, 2 and 3 are created fresh on each call, and the field is overwritten
                // with the new instance; page 1 is created once and then reused.
                if (position == 0) {
                    bestFragment = LibsNewFragment.newInstance();
                    return bestFragment;
                } else if (position == 1) {
                    if (publishFragment == null) {
                        publishFragment = BriraLinRankingFragment.newInstance();
                    }
                    return publishFragment;
                } else if (position == 2) {
                    pager = LibsPublishFragment.newInstance();
                    // Page 2 loads report back through this callback; it is also attached to page
                    // 3 as its retry listener.
                    pager.setListener(new PagerCallback());
                    return pager;
                } else if (position == 3) {
                    mineFragment = BriraLinMyFragment.newInstance();
                    mineFragment.setRetryListener(new PagerCallback());

                    return mineFragment;
                }

                return PlaceholderFragment.newInstance();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // do nothing
            }

            public class PagerCallback implements PageLoadListener {

                @Override
                public void onLoadStart() {
                    // Moves the pager to the publish page at position 2.
                    setCurrentPage(2);
                }

                @Override
                public void onLoadFinish() {
                    if (mineFragment != null) {
                        mineFragment.loadPage(true);
                    }
                }

                @Override
                public void onLoadProgress(int progress) {
                    // Flags the ranking page for a refresh, which onPageSelected performs the next
                    // time position 1 is selected.
                    needsRefresh = true;
                    publishFragment.reload(progress);
                }
            }

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Only the fragment for the visible page receives the result, and only if the adapter
            // has created it.
            int currentItem = viewPager.getCurrentItem();

            if (currentItem == 0 && bestFragment != null) {
                bestFragment.onActivityResult(requestCode, resultCode, data);
            }

            if (currentItem == 1 && publishFragment != null) {
                publishFragment.onActivityResult(requestCode, resultCode, data);
            }

            if (currentItem == 2 && pager != null) {
                pager.onActivityResult(requestCode, resultCode, data);
            }

            if (currentItem == 3 && mineFragment != null) {
                mineFragment.onActivityResult(requestCode, resultCode, data);
            }

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // host stays null unless the activity implements PageSwitchListener, and page
            // selections are then not reported upward.
            if (activity instanceof PageSwitchListener) {
                host = (PageSwitchListener) activity;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            super.onCheckedChanged(group, checkedId);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (host != null) {
                host.onPageSwitch(position);
            }
            // Consumes the flag set by onLoadProgress, so that refreshPager runs once per batch of
            // progress updates.
            if (position == 1 && needsRefresh) {
                publishFragment.refreshPager();
                needsRefresh = false;
            }
            lockPager(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            lockPager(position);
        }

        /**
         * 发布和我的页面需要登录后才能切换
         */
        @Override
        public boolean canSwitchTo(int checkedId) {
            if (checkedId == R.id.rbtnPublish || checkedId == R.id.rbtnMine) {
                // Guests are sent to the login flow, and returning false keeps the current tab.
                if (AccountManager.getInstance().isGuest()) {
                    AccountManager.getInstance().toLogin();
                    return false;
                }
            }
            return true;
        }

        public void setCurrentPage(int page) {
            // Scrolls to the page with animation.
            viewPager.setCurrentItem(page,true);
        }
    }

    @Override
    public void onError(int errorId) {
        // errorId is a string resource shown as a toast.
        ToastUtils.show(this, errorId);
    }
}
