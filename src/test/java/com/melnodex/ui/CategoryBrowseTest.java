/*
 * Opens the category tab, waits for six grid cells and checks their names in order. It then opens
 * the first category and, for each of its three tabs, checks the header text, a first page of 30
 * songs and that page's first song. Back must remove the category page from its holder and restore
 * the grid's title.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category grid, a category's three sorted tabs, and back to the grid. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {

    @Test
    public void gridOpensCategoryTabsAndBackReturns() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_category).performClick();
        View page = activity.getFragment(1).getView();
        GridView grid = page.findViewById(R.id.data_view);
        // Counts drawn children, not adapter items, so the cells are laid out before their names
        // are read.
        TestHost.waitFor("categories", 10000, () -> grid.getChildCount() == 6);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell is itself a TextView; a space follows every name, matching the trailing
            // space of the expected string.
            names.append(((TextView) grid.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("中文 慢摇 舞曲 串烧 国外 电音 ", names.toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestHost.idle();
        ViewGroup holder = page.findViewById(R.id.page_place_holder);
        // The category page is added as the first child of page_place_holder, inside the category
        // tab's view.
        View songs = holder.getChildAt(0);
        assertEquals("中文", Lists.text(songs, R.id.tv_fragment_title));
        String[] tabs = {"最新", "飙升", "最热"};
        String[] first = {"夜店情歌", "套马杆 (Remix)", "离歌 (舞曲版)"};
        ViewGroup header = songs.findViewById(R.id.titleTabsLayout);
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], ((TextView) header.getChildAt(i)).getText().toString());
            Lists.clickTab(songs, i);
            ListView list = Lists.shownList(songs);
            // Each tab loads separately, so the count is awaited per tab before asserting.
            TestHost.waitFor(tabs[i], 10000, () -> Lists.songCount(list) > 0);
            assertEquals(tabs[i], 30, Lists.songCount(list));
            assertEquals(tabs[i], first[i], Lists.name(list, 0));
        }

        activity.onBackPressed();
        TestHost.idle();
        // Back removes the category page from the holder, and the title returns to 分类.
        assertEquals(0, holder.getChildCount());
        assertEquals("分类", Lists.text(page, R.id.tv_fragment_title));
    }
}
