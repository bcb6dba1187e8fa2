/*
 * Two-page course screen: the tab group switches a non-swiping pager between a course list
 * fragment (page 0) and a web course market (page 1). The right button shows only on page 0 and
 * opens a menu that either starts a web page for creating a course or opens
 * CourseListEditorActivity. Back is first offered to the course fragment.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.net.ApiUrls;
import core.app.net.course.MyCourseFragment;
import core.app.lib.common.url.ClassUrlFactory;
import app.core.ui.base.BaseActivity;
import app.common.util.StringUtils2;
import core.support.widget.PopupListMenu;

import java.util.ArrayList;
import java.util.List;

public class ResCourseActivity extends BaseActivity implements View.OnClickListener {

    public RadioGroup tabGroup;
    public RadioButton leftTab;
    public RadioButton rightTab;

    public NoScrollViewPager viewPager;
    public List<Fragment> fragments = new ArrayList<>();
    public MyCourseFragment courseFragment;
    public WebAppViewerFragment marketFragment;
    public WebViewerParams viewerParams;

    public Button leftButton;
    public Button rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_market);

        bindViews();
        setupPages();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Checked whatever page is showing, so back goes to the course fragment first if it can go
        // back.
        if (courseFragment != null && courseFragment.canGoBack()) {
            courseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void bindViews() {
        tabGroup = findViewById(R.id.rgContainer);
        leftTab = findViewById(R.id.rbtnLeft);
        rightTab = findViewById(R.id.rbtnRight);
        viewPager = findViewById(R.id.viewpager);

        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The order in which fragments are added fixes their pages: course list at 0 and market at 1,
     * which the tab listener relies on.
     */
    private void setupPages() {
        courseFragment = MyCourseFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 2);
        bundle.putInt("mode", 26928);
        courseFragment.setArguments(bundle);

        viewerParams = new WebViewerParams();
        String url = ApiUrls.getCourseMarketUrl();
        viewerParams.setUrl(url);
        viewerParams.setToolbarType(2);
        viewerParams.setIsOffline(2);
        viewerParams.setLoadType(0);
        marketFragment = WebAppViewerFragment.newInstance(viewerParams);

        fragments.add(courseFragment);
        fragments.add(marketFragment);

        viewPager.setCurrentItem(0, false);
        // Swiping is turned off, so page changes come only from the tab listener.
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager()));
    }

    private void openCreateCourse() {
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(ClassUrlFactory.getCreateCourseUrl());
        params.setTitle("新建课程");
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseList() {
        Intent intent = new Intent(this, CourseListEditorActivity.class);
        startActivity(intent);
    }

    /**
     * Serves the prebuilt fragments list rather than creating fragments on demand.
     */
    public class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, the same value as checkedId. Any id other
                // than the left tab selects page 1.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                    // The create menu only applies to the course list, so the button is hidden on
                    // the market page.
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(1, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                showCreateMenu();
                break;
            default:
                break;
        }
    }


    /**
     * A click is matched by comparing its text with the same string resources, so the two labels
     * must differ.
     */
    private void showCreateMenu() {
        List<String> menuValues = new ArrayList<>();
        menuValues.add(getString(R.string.create_course));
        menuValues.add(getString(R.string.sort_resource));

        final PopupListMenu menu = new PopupListMenu();
        menu.init(this, menuValues);
        menu.showAtAnchor(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new PopupListMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                // The menu closes before the chosen screen starts.
                menu.dismiss();
                if (StringUtils2.isEqual(value, getString(R.string.create_course))) {
                    openCreateCourse();
                } else if (StringUtils2.isEqual(value, getString(R.string.sort_resource))) {
                    openCourseList();
                }
            }
        });
    }

}
