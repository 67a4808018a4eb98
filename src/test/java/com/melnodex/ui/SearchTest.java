/*
 * Walks the search tab. It waits for the hot-word list, checks that a row shows two numbered
 * words, searches by tapping a word and by typing with the IME search action, and plays a result.
 * It then searches for a word with no match, tries a blank query and goes back. Results appear in
 * a page added to sub_content_layout, and a new search replaces that page, so
 * results.getChildAt(0) is read again after every search. Back removes the page and shows the hot
 * words again.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Hot words, searching by a tapped word and by typed words, a result plays, a search
 * without match shows no footer, the blank query, back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void hotWordsAndTypedWordsShowResults() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_search).performClick();
        View page = activity.getFragment(2).getView();
        ListView hotwords = page.findViewById(R.id.data_view);
        // getCount is the number of hot-word rows (6); more than one drawn child is required
        // because row 1 is read next.
        TestHost.waitFor("hot words", 10000, () -> hotwords.getCount() == 6 && hotwords.getChildCount() > 1);
        View row1 = hotwords.getChildAt(1);
        // Each row shows two words with a leading number, and row 1 shows 3 and 4. The number is
        // not part of the query, because the box below receives the bare word.
        assertEquals("3 Remix", Lists.text(row1, R.id.list_item_hotword_a));
        assertEquals("4 伤感", Lists.text(row1, R.id.list_item_hotword_b));

        EditText box = page.findViewById(R.id.ev_search_query);
        ViewGroup results = page.findViewById(R.id.sub_content_layout);
        // Tapping row 0's second word fills the box with it and runs the search.
        hotwords.getChildAt(0).findViewById(R.id.list_item_hotword_b).performClick();
        TestHost.idle();
        assertEquals("串烧", box.getText().toString());
        assertEquals("搜索结果如下：", Lists.text(page, R.id.tv_fragment_title));
        ListView found = results.getChildAt(0).findViewById(R.id.data_view);
        TestHost.waitFor("results for 串烧", 10000, () -> Lists.songCount(found) > 0);
        assertEquals(12, Lists.songCount(found));

        box.setText("Remix");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.idle();
        ListView remix = results.getChildAt(0).findViewById(R.id.data_view);
        TestHost.waitFor("results for Remix", 10000, () -> Lists.songCount(remix) > 0);
        assertEquals(17, Lists.songCount(remix));
        // The Remix results replaced the previous result page rather than stacking on top of it.
        assertEquals(1, results.getChildCount());
        int first = remix.getFirstVisiblePosition();
        // The first drawn row is clicked with its own adapter position, so the item read back is
        // the row that was tapped even if the list is scrolled.
        remix.performItemClick(remix.getChildAt(0), first, first);
        TestHost.idle();
        Song tapped = (Song) remix.getAdapter().getItem(first);
        // The tapped song becomes the download service's current song.
        assertTrue(DownloadServiceProxy.getInstance().isCurrentSong(tapped.ringId));

        box.setText("无此歌");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.idle();
        View none = results.getChildAt(0).findViewById(R.id.footer_more_btn);
        // With no match the footer hides, so no further page is offered.
        TestHost.waitFor("no footer under no match", 10000, () -> none.getVisibility() == View.GONE);

        // A query of spaces counts as blank: pressing the search button shows the 请输入搜索词 toast.
        box.setText("  ");
        page.findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        TestHost.idle();
        // Back removes the result page and restores the hot words and the 热门搜索 title.
        assertEquals(0, results.getChildCount());
        assertEquals(View.VISIBLE, hotwords.getVisibility());
        assertEquals("热门搜索", Lists.text(page, R.id.tv_fragment_title));
    }
}
