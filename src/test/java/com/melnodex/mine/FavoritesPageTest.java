/*
 * Drives the favourites page (Mine page 2) under Robolectric, from its empty state to a list
 * filled from Discover. It favourites two songs through the favourite button of the playing row,
 * then checks the page lists them, plays from them, offers a download sized in kilobytes and
 * deletes one. The test keeps page and empty from its first visit and reads them again after
 * returning to the page, so it relies on the same fragment being shown each time. Every step goes
 * through MineUi, whose helpers idle the main looper, so each assertion sees the settled screen.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadManager;
import com.melnodex.host.TestHost;
import com.melnodex.media.PlayerController;
import com.melnodex.model.Song;
import com.melnodex.ui.FavoriteFragment;
import com.melnodex.util.AppConstants;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPageTest {

    @Test
    public void playingRowsFavouriteButtonFillsTheFavouritesPage() {
        MainActivity activity = TestHost.startApp().get();
        FavoriteFragment page = openMinePage(activity, 2);
        View empty = page.getView().findViewById(R.id.state_no_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(AppConstants.TIP_FAVORITE_NONE,
                ((TextView) empty.findViewById(R.id.tv_tips_nocontent)).getText().toString());

        openTab(activity, 0);
        ListView songs = songList(activity);
        Song first = (Song) songs.getAdapter().getItem(0);
        Song second = (Song) songs.getAdapter().getItem(1);
        // Tapping first starts the row playing, so the favourite button clicked next is the one on
        // the playing row.
        tap(songs, 0);
        row(songs, 0).findViewById(R.id.list_action_favorite).performClick();
        tap(songs, 1);
        row(songs, 1).findViewById(R.id.list_action_favorite).performClick();

        // The returned fragment is ignored because page already refers to the favourites fragment.
        openMinePage(activity, 2);
        ListView list = listOf(page, R.id.data_view);
        assertEquals(View.GONE, empty.getVisibility());
        // Two favourites, with the first favourited song at row 0, so the list keeps the order in
        // which songs were favourited.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first.getDisplayName(),
                text(list, 0, R.id.list_book_name));

        tap(list, 1);
        // Tapping a favourite makes the favourites list the player's playlist: the tapped song is
        // current and both entries are in it.
        assertEquals(second.ringId, PlayerController.getInstance().getPlaylist().getCurrentId());
        assertEquals(2, PlayerController.getInstance().getPlaylist().getTracks().size());

        // The option button's menu shows the size in whole kilobytes by integer division, e.g. a
        // fileSize of 102400 gives 下载(100K).
        assertEquals(Arrays.asList("删除", "下载(" + first.fileSize / 1024 + "K)"),
                openMenu(row(list, 0).findViewById(R.id.list_book_option)));
        // choose matches by prefix, so the size need not be known here; only the existence of a
        // download task is checked, not its completion.
        choose("下载(");
        assertNotNull(DownloadManager.getInstance().getTask(first.ringId));

        // Deleting row 0 through the long-press menu updates the adapter at once and leaves the
        // second favourite as the only row.
        longPress(list, 0);
        choose("删除");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second.ringId, ((Song) list.getAdapter().getItem(0)).ringId);
    }
}
