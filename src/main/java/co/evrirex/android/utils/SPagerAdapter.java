/*
 * Backs a ViewPager with a list of fragments: page n is the list's element n, and the page count
 * is the list's current size.
 */
package co.evrirex.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given fragments in list order.
 */
public class SPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public SPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
