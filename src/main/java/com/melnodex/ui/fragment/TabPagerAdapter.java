/*
 * Pager adapter over the tab host's fragment and title lists, which it holds by reference; the
 * base adapter keeps the pages in the host's child fragment manager.
 */
package com.melnodex.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

public class TabPagerAdapter extends SimpleFragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(BaseFragment parentFragment, List<BaseFragment> fragments,
            List<String> titles) {
        super(parentFragment.getChildFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment result = null;
        // A null or empty list yields null instead of reading the position.
        if (null != fragments && fragments.size() != 0) {
            result = fragments.get(position);
        }
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // A position with no title gives an empty string, so the title list may be shorter than
        // the fragment list.
        if (titles.size() > position) {
            title = titles.get(position);
        }
        return title;
    }

    @Override
    public int getCount() {
        return null == this.fragments ? 0 : fragments.size();
    }
}
