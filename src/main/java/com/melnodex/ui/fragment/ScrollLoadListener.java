/*
 * Scroll listener that records how far down the list is visible and asks the paged fragment for
 * the next page once scrolling stops with the last row on screen.
 */
package com.melnodex.ui.fragment;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
    private int lastVisibleIndex;
    final PagedListFragment fragment;

    ScrollLoadListener(PagedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // 获取的列表项数量
            if (lastVisibleIndex == fragment.listView.getAdapter().getCount()) {
                fragment.loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
}
