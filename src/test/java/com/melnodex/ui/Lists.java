/*
 * Reads tab pages built from a titleTabsLayout header and a ViewPager of TabPagerAdapter pages,
 * each page holding a data_view list. Rows are built straight from the adapter with getView, so
 * positions off screen can be read without scrolling. Song counts leave out footer views. clickTab
 * does not idle the looper, so callers wait themselves afterwards.
 */
package com.melnodex.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.ui.fragment.TabPagerAdapter;
import com.shoujiduoduo.djhihi.R;

/** Reads the song lists of a tab page (Discover, a category's page) as the screen shows them. */
final class Lists {
    private Lists() {
    }

    /** Taps the page's tab header i. */
    static void clickTab(View tabPage, int i) {
        ((ViewGroup) tabPage.findViewById(R.id.titleTabsLayout)).getChildAt(i).performClick();
    }

    /** The list of the page the tab page's pager shows. */
    static ListView shownList(View tabPage) {
        ViewPager pager = tabPage.findViewById(R.id.viewPager);
        // The pager's current index picks the fragment from the adapter, and that fragment must
        // already have its view.
        View page = ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page.findViewById(R.id.data_view);
    }

    static int songCount(ListView list) {
        // The adapter count includes footer views such as the load-more button, so they are
        // subtracted; 30 songs with one footer give a count of 31.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Row position as the list draws it: name|artist|popularity|duration. */
    static String row(ListView list, int position) {
        // A fresh row is built with no convertView, so any position can be read whether it is
        // drawn or not.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.list_book_name) + "|" + text(row, R.id.list_book_info) + "|"
                + text(row, R.id.list_song_hot) + "|" + text(row, R.id.list_song_duration);
    }

    static String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.list_book_name);
    }

    /**
     * Used for rows and for whole pages alike; a view under id that is not a TextView throws
     * ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
