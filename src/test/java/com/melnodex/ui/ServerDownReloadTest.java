/*
 * Covers the shared error view and its reload button in two places: a category's song list opened
 * while ContentServer is stopped, and the search page, whose hot words fail when the app starts.
 * In both tests the server is started again only after the error view has been seen. The next
 * successful load therefore exercises recovery from the failed state rather than a first load.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
 * With the server down a list shows its error view; once it is back, reload loads it, and
 * search results hide the hot words' error view until back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownReloadTest {

    @Test
    public void errorViewThenReloadLoadsTheList() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_category).performClick();
        View page = activity.getFragment(1).getView();
        GridView grid = page.findViewById(R.id.data_view);
        TestHost.waitFor("categories", 10000, () -> grid.getChildCount() == 6);

        // The server is stopped only after the categories have arrived, so the song list request
        // is the only one that fails. Unlike the paging test, there is no earlier visit, so no
        // cached copy exists to fall back on.
        ContentServer.stop();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestHost.idle();
        View songs = ((ViewGroup) page.findViewById(R.id.page_place_holder)).getChildAt(0);
        ListView list = Lists.shownList(songs);
        View listPage = (View) list.getParent();
        View error = listPage.findViewById(R.id.state_loading_error);
        TestHost.waitFor("the error view", 10000, () -> error.getVisibility() == View.VISIBLE);
        // The error view takes the list's place instead of lying over it.
        assertEquals(View.GONE, list.getVisibility());

        ContentServer.ensureStarted();
        // The reload button is looked up on the list's own page, reached through the list's
        // parent, and not on the fragment's root.
        listPage.findViewById(R.id.btn_reload).performClick();
        TestHost.waitFor("the reloaded list", 10000, () -> Lists.songCount(list) > 0);
        assertEquals(30, Lists.songCount(list));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void searchResultsHideTheHotWordsErrorView() {
        // The server is down from the start, so the hot-words request fails the first time the
        // search tab opens.
        MainActivity activity = TestHost.startAppServerDown().get();
        activity.findViewById(R.id.tab_search).performClick();
        View page = activity.getFragment(2).getView();
        View reload = page.findViewById(R.id.btn_reload);
        TestHost.waitFor("the hot words' error view", 10000, reload::isShown);

        ContentServer.ensureStarted();
        EditText box = page.findViewById(R.id.ev_search_query);
        box.setText("Remix");
        // The query is submitted the way the keyboard's search key would submit it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.idle();
        ViewGroup results = page.findViewById(R.id.sub_content_layout);
        ListView found = results.getChildAt(0).findViewById(R.id.data_view);
        // ContentServer sends search answers whole, without pages, so 17 is every song this test
        // expects to match the query in name or artist.
        TestHost.waitFor("the results", 10000, () -> Lists.songCount(found) == 17);
        assertTrue(found.isShown());
        assertFalse(reload.isShown());

        activity.onBackPressed();
        TestHost.idle();
        // Back closes the results, and the hot words' view underneath shows again still in its
        // failed state, because nothing in this test reloads it.
        assertTrue(reload.isShown());
    }
}
