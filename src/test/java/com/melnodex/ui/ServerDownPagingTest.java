/*
 * Opens the first category from the category tab, waits for its first page of songs, then goes
 * back, stops ContentServer and opens the same category again. That first visit is what leaves a
 * cached copy for the second visit to show. Each tap is followed by TestHost.idle or
 * TestHost.waitFor before any view is read. The server is started again only after the footer has
 * reported failure, so the footer's second tap is the request that succeeds.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/**
 * With the server down, a list seen before shows its cached copy and no error view; a failed
 * page says so on the footer, and tapping it asks for the same page again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownPagingTest {

    @Test
    public void seenListStaysAndFailedPageIsRetried() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_category).performClick();
        View page = activity.getFragment(1).getView();
        GridView grid = page.findViewById(R.id.data_view);
        // The grid fills asynchronously, and six entries is the count this test expects from the
        // catalogue.
        TestHost.waitFor("categories", 10000, () -> grid.getChildCount() == 6);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestHost.idle();
        ViewGroup holder = page.findViewById(R.id.page_place_holder);
        ListView seen = Lists.shownList(holder.getChildAt(0));
        TestHost.waitFor("the list", 10000, () -> Lists.songCount(seen) == 30);
        activity.onBackPressed();
        TestHost.idle();

        ContentServer.stop();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestHost.idle();
        ListView list = Lists.shownList(holder.getChildAt(0));
        // No wait is needed here: the 30 songs come from the first visit's cache, because the
        // server is already stopped.
        assertEquals(30, Lists.songCount(list));
        Button footer = list.findViewById(R.id.footer_more_btn);
        footer.performClick();
        // The limit is longer than elsewhere because the failure text appears only once the
        // request to the stopped server has given up.
        TestHost.waitFor("the failed page", 30000, () -> footer.getText().toString().equals("加载失败，点击重试"));
        View error = ((View) list.getParent()).findViewById(R.id.state_loading_error);
        // The error view stays hidden because a failed later page must not replace a list that
        // already has rows.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        ContentServer.ensureStarted();
        footer.performClick();
        TestHost.waitFor("page 2", 10000, () -> Lists.songCount(list) > 30);
        // 42 is the 30 songs already shown plus 12 from the next page. This shows that the retry
        // asked for the following page and did not reload the first one. Index 30 is the first row
        // of that new page.
        assertEquals(42, Lists.songCount(list));
        assertEquals("爱的供养 (Remix)", Lists.name(list, 30));
    }
}
