/*
 * Visits the six tabs from last to first so that the hot tab (0) is shown at the end, checking
 * each first page's song count and last name. It then pages the hot list, first by dragging past
 * its end and then with the footer button. A full page holds 30 songs, so the hot tab grows from
 * 30 to 60 to 75, and the footer hides after the short third page. The recommended tab also has
 * exactly 30, so its footer hides only after its next page comes back empty.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discover's six tabs show their lists; scrolling and the footer page on to a short page,
 * or to an empty one after a full last page.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListsTest {

    @Test
    public void eachTabShowsItsListAndPagesToTheEnd() {
        MainActivity activity = TestHost.startApp().get();
        View discover = activity.getFragment(0).getView();
        String[] tabs = {"最热", "推荐", "串烧", "中文", "国外", "电音"};
        int[] counts = {30, 30, 6, 30, 7, 5};
        String[] last = {"回心转意", "江南 (舞曲版)", "2015 夜店 串烧 Vol.6", "海阔天空 (DJ版)",
                "Stay (Electro Mix)", "Hello (Bootleg)"};
        // Runs backwards so that tab 0 is the one shown for the paging checks below.
        for (int i = tabs.length - 1; i >= 0; i--) {
            Lists.clickTab(discover, i);
            ListView list = Lists.shownList(discover);
            TestHost.waitFor(tabs[i], 10000, () -> Lists.songCount(list) > 0);
            assertEquals(tabs[i], counts[i], Lists.songCount(list));
            // counts[i] - 1 is the last song of the first page, e.g. index 4 for tab 5 with its 5
            // songs.
            assertEquals(tabs[i], last[i], Lists.name(list, counts[i] - 1));
        }
        ListView hot = Lists.shownList(discover);
        // Row text is name|artist|popularity|duration, as built by Lists.row.
        assertEquals("离歌 (舞曲版)|DJ大可|热度：9万|00:06", Lists.row(hot, 0));

        // Dragging past the end loads page 2: 30 more songs make 60.
        scrollToEnd(hot);
        TestHost.waitFor("page 2", 10000, () -> Lists.songCount(hot) == 60);
        assertEquals("Summer (Club Mix)|DJ Sunny|热度：5万|00:06", Lists.row(hot, 30));

        Button footer = hot.findViewById(R.id.footer_more_btn);
        assertEquals("加载更多", footer.getText().toString());
        footer.performClick();
        // Page 3 brings only 15 songs (75 - 60), fewer than a full page, so the footer hides.
        TestHost.waitFor("page 3", 10000, () -> Lists.songCount(hot) == 75);
        assertEquals(View.GONE, footer.getVisibility());

        Lists.clickTab(discover, 1);
        View full = Lists.shownList(discover).findViewById(R.id.footer_more_btn);
        full.performClick();
        // Tab 1 has exactly 30 songs, so the footer hides only after the footer click returns an
        // empty page 2.
        TestHost.waitFor("the empty page 2", 10000, () -> full.getVisibility() == View.GONE);
    }

    /** Shows the list's end, then drags it a little and lets go, as a finger would. */
    private static void scrollToEnd(ListView list) {
        // The adapter count includes the footer, so the last position brings the footer on screen
        // before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        TestHost.idle();
        long t = SystemClock.uptimeMillis();
        // Down at y=100, five moves of 6 px each 500 ms apart, and up at y=130, all at x=100: a
        // slow downward drag of 30 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int k = 1; k <= 5; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 500, MotionEvent.ACTION_MOVE, 100, 100 + k * 6, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, 130, 0));
        TestHost.idle();
    }
}
