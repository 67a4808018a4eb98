/*
 * Seeds one song into both the recent catalog and the library, and two empty files into the
 * download folder, before the app starts. It then deletes once from the local page and once from
 * the history page. After each delete it checks all three stores, so a menu choice also handled by
 * another resumed page would show up as an extra removal.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.model.SongExtra;
import com.melnodex.music.LocalMusicScanner;
import com.melnodex.music.MusicCatalog;
import com.melnodex.music.MusicLibrary;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Mine pages are all resumed side by side; a menu choice must act on its own page only. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesMenuTest {

    @Test
    public void deletingOnOnePageLeavesTheOtherPagesAlone() throws Exception {
        SongExtra song = new SongExtra();
        song.ringId = 88317;
        song.name = "老男孩 (Remix)";
        MusicCatalog.getInstance().saveRecent(song); // played once
        MusicLibrary.getInstance().addSong(song);
        File dir = new File(Environment.getExternalStorageDirectory(), "kgmusic/download");
        dir.mkdirs();
        // Empty files suffice because only the scanner's song count is checked and nothing plays.
        new File(dir, "A - One.mp3").createNewFile();
        new File(dir, "B - Two.mp3").createNewFile();
        MainActivity activity = TestHost.startApp().get();

        ListView local = listOf(openMinePage(activity, 3), R.id.data_view);
        longPress(local, 0);
        choose("删除");
        // The local delete removes one of the two files from the scanner and nothing from recents
        // or the library.
        assertEquals(1, LocalMusicScanner.getInstance().getSongs().size());
        assertEquals(1, MusicCatalog.getInstance().getSongs().size());
        assertEquals(1, MusicLibrary.getInstance().getSongs().size());

        ListView history = listOf(openMinePage(activity, 0), R.id.data_view);
        longPress(history, 0);
        choose("删除");
        // After its only song is deleted the catalog returns null rather than an empty list, while
        // the library and the scanner keep their counts.
        assertNull(MusicCatalog.getInstance().getSongs());
        assertEquals(1, MusicLibrary.getInstance().getSongs().size());
        assertEquals(1, LocalMusicScanner.getInstance().getSongs().size());
    }
}
