/*
 * Puts one mp3 into kgmusic/download on external storage before the app starts. It then checks
 * that the local page (Mine page 3) lists the file with title and artist swapped plus a source
 * line, plays it, still shows one entry after switching pages, and deletes it for good. The file
 * is a copy of a stub audio file so that it can be played, and the shadow player's fixed duration
 * lets playback start.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.media.PlayerController;
import com.melnodex.model.Song;
import com.melnodex.ui.LocalFragment;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalPageTest {

    @Test
    public void localFilesAreListedPlayedAndRemoved() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "kgmusic/download");
        dir.mkdirs();
        // The file name is artist - title; the page shows title - artist, as asserted below.
        File file = new File(dir, "DJ小兰 - 江南.mp3");
        Files.copy(new File("stubs/content/audio/tone.mp3").toPath(), file.toPath());
        // The file exists before the app starts, so it is present whenever the page scans.
        MainActivity activity = TestHost.startApp().get();

        LocalFragment page = openMinePage(activity, 3);
        ListView list = listOf(page, R.id.data_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("江南 - DJ小兰", text(list, 0, R.id.list_song_name));
        assertEquals("来自酷狗音乐", text(list, 0, R.id.list_song_info));

        tap(list, 0);
        Song song = (Song) list.getAdapter().getItem(0);
        TestHost.waitFor("playback", 5000, () -> PlayerController.getInstance().isPlaying());
        assertEquals(song.ringId, PlayerController.getInstance().getPlaylist().getCurrentId());

        // Switching away and back must not add a duplicate: the count stays 1.
        openMinePage(activity, 0);
        openMinePage(activity, 3);
        assertEquals(1, list.getAdapter().getCount());

        assertEquals(Arrays.asList("删除"), openMenu(row(list, 0).findViewById(R.id.list_song_option)));
        choose("删除");
        assertEquals(0, list.getAdapter().getCount());
        // Both the adapter and the drawn rows are empty, so no stale row view is left on screen.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.state_no_content).getVisibility());
        // After another switch the song stays gone, so the delete removed it from what the page
        // loads, not only from the adapter.
        openMinePage(activity, 0);
        openMinePage(activity, 3);
        assertEquals(0, list.getAdapter().getCount());
    }
}
