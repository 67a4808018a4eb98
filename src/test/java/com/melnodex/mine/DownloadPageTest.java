/*
 * Queues two songs for download, one through a long press and one through a row's option menu, and
 * checks the download page as they proceed. While the test holds the database lock the downloads
 * cannot get past their first write, which keeps their states stable long enough to check. After
 * that it resumes a paused task, plays a finished one, deletes one, and finally checks that a song
 * being played keeps its play copy until the player moves on. The one-second sleeps come before
 * each tap on the task list, which takes at most one tap per second.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.ProgressBar;

import com.melnodex.db.DbManager;
import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadManager;
import com.melnodex.download.DownloadState;
import com.melnodex.host.TestHost;
import com.melnodex.media.PlayerController;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.DownloadTaskAdapter;
import com.melnodex.util.StorageDirs;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {

    @Test
    public void queuedSongsDownloadOneAtATimePauseResumePlayAndDelete() throws Exception {
        // The media player needs a length for songs that play from a downloaded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity activity = TestHost.startApp().get();
        ListView songs = songList(activity);
        Song first = (Song) songs.getAdapter().getItem(0);
        Song second = (Song) songs.getAdapter().getItem(1);

        ListView tasks;
        DownloadTaskAdapter adapter;
        // Holding the database holds each download at its first write, as a slow network would.
        synchronized (DbManager.getInstance()) {
            // The long-press menu offers 下载 with the size in whole KiB; for example, a fileSize of
            // 204800 gives 下载(200K).
            assertTrue(longPress(songs, 0).contains("下载(" + first.fileSize / 1024 + "K)"));
            choose("下载(");
            openMenu(row(songs, 1).findViewById(R.id.list_book_option));
            choose("下载(");

            // The second page of the Mine tab lists the tasks in the order they were queued.
            tasks = listOf(openMinePage(activity, 1), R.id.listview_dl_tasks);
            adapter = (DownloadTaskAdapter) tasks.getAdapter();
            assertEquals(2, adapter.getCount());
            assertEquals(first.name, text(tasks, 0, R.id.list_chapter_name));
            // The waiting task has no size yet, so its row shows zeros.
            assertEquals("进度信息：0.0M/0.0M\t0%", text(tasks, 1, R.id.list_task_info));
            // Only one task downloads at a time; the other waits.
            assertEquals(DownloadState.DOWNLODING, adapter.getItem(0).state);
            assertEquals(DownloadState.WAITING, adapter.getItem(1).state);

            // Pausing the first task lets the waiting one start.
            tap(tasks, 0);
            assertEquals(DownloadState.PAUSE, adapter.getItem(0).state);
            assertEquals(DownloadState.DOWNLODING, adapter.getItem(1).state);
        }
        final DownloadTask done = adapter.getItem(1);
        // The second download has finished only when its state is COMPELETED and its row's
        // progress bar reads 100.
        TestHost.waitFor("the second download", 10000, () -> done.state == DownloadState.COMPELETED
                && ((ProgressBar) row(tasks, 1).findViewById(R.id.progressBar)).getProgress() == 100);
        assertEquals(DownloadState.PAUSE, adapter.getItem(0).state);
        File saved = new File(done.savePath);
        // The finished file lies in the download directory at the server's full size, and the
        // working file named by fileName no longer exists.
        assertEquals(new File(StorageDirs.getDirectory(StorageDirs.DIR_DOWNLOAD)), saved.getParentFile());
        assertEquals(new File("stubs/content/audio/" + second.path).length(), saved.length());
        assertFalse(new File(done.fileName).exists());

        Thread.sleep(1000); // the list takes one tap a second
        tap(tasks, 0);
        final DownloadTask resumed = adapter.getItem(0);
        TestHost.waitFor("the resumed download", 10000, () -> resumed.state == DownloadState.COMPELETED);

        Thread.sleep(1000);
        // Tapping a completed row plays it, from a playlist as long as the task list.
        tap(tasks, 1);
        TestHost.waitFor("playback", 5000, () -> PlayerController.getInstance().isPlaying());
        assertEquals(second.ringId, PlayerController.getInstance().getPlaylist().getCurrentId());
        assertEquals(2, PlayerController.getInstance().getPlaylist().getTracks().size());

        openTab(activity, 0);
        // After downloading, the song list's long-press menu shows 已下载 for the second song.
        assertTrue(longPress(songs, 1).contains("已下载"));

        openMinePage(activity, 1);
        Thread.sleep(1000);
        // The row's option button removes the second task, leaving the first, and deletes its
        // saved file.
        row(tasks, 1).findViewById(R.id.btn_opt_menu).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals(first.name, text(tasks, 0, R.id.list_chapter_name));
        assertFalse(saved.exists());

        // A song the player is using keeps its play copy until the player moves on.
        openTab(activity, 0);
        Song third = (Song) songs.getAdapter().getItem(2);
        // The database is held again so that the third song is downloaded and tapped to play
        // before its download can finish.
        synchronized (DbManager.getInstance()) {
            longPress(songs, 2);
            choose("下载(");
            tap(songs, 2);
        }
        DownloadTask played = DownloadManager.getInstance().getTask(third.ringId);
        TestHost.waitFor("the third download", 10000, () -> played.state == DownloadState.COMPELETED
                && new File(played.savePath).length() == new File(played.fileName).length());
        TestHost.waitFor("playback", 10000, () -> DownloadServiceProxy.getInstance().isPlaying(third.ringId));
        activity.findViewById(R.id.btn_next).performClick();
        // Moving on keeps the saved download and removes the play copy.
        assertTrue(new File(played.savePath).exists());
        assertFalse(new File(played.fileName).exists());
    }
}
