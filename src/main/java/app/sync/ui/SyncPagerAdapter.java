/*
 * Pages a ViewPager through a caller-supplied list of fragments, taking the page count and page
 * order straight from that list.
 */
package app.sync.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SyncPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;


    public SyncPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be a valid index into the list.
        return fragments.get(position);
    }


}
