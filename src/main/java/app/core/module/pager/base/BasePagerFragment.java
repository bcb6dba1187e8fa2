/*
 * Keeps a ViewPager and a row of radio-button tabs in step. Subclasses supply the layout, page
 * count, default page and adapter, and may veto a tab change. onCheckedChanged moves the pager
 * when a tab is checked, and onPageSelected checks the tab when the pager moves. Each handler
 * returns early when the other side already matches, which stops them from triggering each other
 * endlessly.
 */
package app.core.module.pager.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

/**
 * A page of tabs: the layout holds a LockableViewPager (R.id.viewPager) and a RadioGroup of tabs
 * (R.id.rgTabs), one radio button a page in order. Checking a tab shows its page, and the other way.
 */
public abstract class BasePagerFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    public LockableViewPager viewPager;
    public RadioGroup tabGroup;

    public abstract int getLayoutId();

    /** The number of pages; 0 means one a tab. */
    public abstract int getPageCount();

    public abstract int getDefaultPage();

    public abstract BasePagerAdapter createAdapter(Fragment host);

    /** Whether the tab checkedId may be shown now. */
    public boolean canSwitchTo(int checkedId) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        viewPager = (LockableViewPager) view.findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) view.findViewById(R.id.rgTabs);
        // tabGroup is looked up first because the adapter's getCount can read its child count as
        // soon as the adapter is in use.
        viewPager.setAdapter(createAdapter(this));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(getDefaultPage(), false);
        ((android.widget.RadioButton) tabGroup.getChildAt(getDefaultPage())).setChecked(true);
        tabGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index < 0 || index == viewPager.getCurrentItem()) {
            return;
        }
        // canSwitchTo receives the view id, not the index. On refusal, the current page's tab is
        // checked again, and the callback that follows stops at the index test.
        if (canSwitchTo(checkedId)) {
            viewPager.setCurrentItem(index, true);
        } else {
            group.check(group.getChildAt(viewPager.getCurrentItem()).getId());
        }
    }

    @Override
    public void onPageSelected(int position) {
        View tab = tabGroup.getChildAt(position);
        // getChildAt returns null when there are more pages than tabs. For example, with tabs A, B
        // and C, moving to page 2 checks C; the resulting onCheckedChanged then finds index 2
        // equal to the current item and returns.
        if (tab != null && tabGroup.getCheckedRadioButtonId() != tab.getId()) {
            tabGroup.check(tab.getId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hands out the pages; as many as getPageCount, or one a tab.
     */
    public abstract class BasePagerAdapter extends FragmentPagerAdapter {

        public BasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A positive getPageCount wins; otherwise there is one page per tab, so 4 tabs with a
            // count of 0 give 4 pages.
            return getPageCount() > 0 ? getPageCount() : tabGroup.getChildCount();
        }
    }
}
