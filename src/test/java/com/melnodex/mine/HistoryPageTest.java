/*
 * Plays two Discover songs and checks that the history page (Mine page 0) lists them newest first
 * and that every entry of its long-press menu acts. Sharing opens a chooser. Downloading completes
 * and turns the size entry into 已下载 with 设为铃声 added, and choosing that writes the file's URI as
 * the system ringtone. Delete and delete-all then empty the list. The private play helper waits
 * until each song is playing and current before the test moves on, and ids reduces a list to ring
 * ids so orders can be compared.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.melnodex.dj.App;
import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadManager;
import com.melnodex.download.DownloadState;
import com.melnodex.host.TestHost;
import com.melnodex.media.PlayerController;
import com.melnodex.model.Song;
import com.melnodex.ui.HistoryFragment;
import com.melnodex.ui.PlaylistAdapter;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {

    @Test
    public void historyListsPlayedSongsNewestFirstAndItsMenuActs() throws Exception {
        // Every data source reports a 4000 ms duration and no preparation delay, so the shadow
        // player can prepare and report playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity activity = TestHost.startApp().get();
        ListView songs = songList(activity);
        Song older = (Song) songs.getAdapter().getItem(0);
        Song newer = (Song) songs.getAdapter().getItem(1);
        play(songs, 0);
        Thread.sleep(1100); // play times are kept in whole seconds
        play(songs, 1);

        HistoryFragment page = openMinePage(activity, 0);
        ListView history = listOf(page, R.id.data_view);
        // Newest first: the song played second heads the list.
        assertEquals(Arrays.asList(newer.ringId, older.ringId), ids(history));

        tap(history, 1);
        assertEquals(older.ringId, PlayerController.getInstance().getPlaylist().getCurrentId());
        // Tapping a history row makes the whole history, in its shown order, the player's
        // playlist.
        assertEquals(ids(history), ids(PlayerController.getInstance().getPlaylist().getTracks()));

        // Before download the menu shows the size in megabytes (0.1M for this song) and offers no
        // ringtone entry.
        assertEquals(Arrays.asList("删除", "下载(0.1M)", "分享", "删除全部"), longPress(history, 1));
        choose("分享");
        // Robolectric records the chooser intent instead of launching it, so it is read back here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        longPress(history, 1);
        choose("下载(");
        // The download runs in the background, so the test polls for up to 10 s; getTask is
        // checked for null first because the task may not be registered yet.
        TestHost.waitFor("the download", 10000, () -> DownloadManager.getInstance().getTask(older.ringId) != null
                && DownloadManager.getInstance().getTask(older.ringId).state == DownloadState.COMPELETED);
        // Once downloaded, the size entry becomes 已下载 and 设为铃声 appears before 分享.
        assertEquals(Arrays.asList("删除", "已下载", "设为铃声", "分享", "删除全部"), longPress(history, 1));
        choose("设为铃声");
        String saved = DownloadManager.getInstance().getTask(older.ringId).savePath;
        // Setting the ringtone stores the downloaded file's file: URI string under
        // Settings.System.RINGTONE.
        assertEquals(Uri.fromFile(new File(saved)).toString(),
                Settings.System.getString(App.getApp().getContentResolver(), Settings.System.RINGTONE));

        // Row 0 is now the newer song; deleting it leaves only the older one, and delete-all then
        // clears the list and shows the empty state.
        longPress(history, 0);
        choose("删除");
        assertEquals(Arrays.asList(older.ringId), ids(history));
        longPress(history, 0);
        choose("删除全部");
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.state_no_content).getVisibility());
    }

    /**
     * Taps a row and blocks until the player is playing with that song's id current, failing after
     * 10 s, so later steps see a settled player.
     */
    private static void play(ListView songs, int position) {
        final Song song = (Song) songs.getAdapter().getItem(position);
        tap(songs, position);
        TestHost.waitFor("playback of " + song.name, 10000, () -> PlayerController.getInstance().isPlaying()
                && PlayerController.getInstance().getPlaylist().getCurrentId() == song.ringId);
    }

    /**
     * Casts to PlaylistAdapter, so it only works on lists backed by that adapter.
     */
    private static List<Integer> ids(ListView list) {
        return ids(((PlaylistAdapter) list.getAdapter()).getItems());
    }

    private static List<Integer> ids(List<Song> songs) {
        return songs.stream().map(s -> s.ringId).collect(Collectors.toList());
    }
}
