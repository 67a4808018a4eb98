/*
 * Plays two songs by ring id through PlayerSteps, more than a second apart, and checks that the
 * recent catalog lists the later one first. It then destroys the activity, builds a fresh
 * MainActivity and checks that the Mine tab's history list still shows the later song first. The
 * order therefore has to come from stored data, not from the destroyed activity.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.media.PlayerSteps;
import com.melnodex.model.Song;
import com.melnodex.music.MusicCatalog;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The song played last heads the recent list, and History still shows it after a restart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAfterPlayTest {

    @Test
    public void lastPlayedSongHeadsHistoryAndSurvivesRestart() {
        ActivityController<MainActivity> app = TestHost.startApp();
        PlayerSteps.tapSong(app.get(), 849811, 0);
        PlayerSteps.waitPlaying(849811, 15000);
        // Waiting just over a second keeps the two plays from being recorded in the same second.
        long later = System.currentTimeMillis() + 1100;
        TestHost.waitFor("a second to pass", 3000, () -> System.currentTimeMillis() > later);
        PlayerSteps.tapSong(app.get(), 497373, 0);
        PlayerSteps.waitPlaying(497373, 15000);

        List<Song> recent = MusicCatalog.getInstance().getSongs();
        assertEquals(497373, recent.get(0).ringId);
        assertEquals(849811, recent.get(1).ringId);

        PlayerSteps.click(app.get(), R.id.btn_play);
        app.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerSteps.click(restarted, R.id.tab_mine);
        // The history list is found by its adapter type anywhere under the decor view, not by its
        // id.
        ListView history = TestHost.find(restarted.getWindow().getDecorView(), ListView.class,
                l -> l.getAdapter() instanceof PlaylistAdapter);
        // The row is built straight from the adapter, so it need not be drawn; the expected text
        // is the name and artist shown for ring id 497373.
        View firstRow = history.getAdapter().getView(0, null, history);
        assertEquals("忘情水 (Remix) - DJ阿圣",
                ((TextView) firstRow.findViewById(R.id.list_book_name)).getText().toString());
    }
}
