/*
 * Writes three half-finished download tasks, each with half of an mp3 in the play cache and a
 * database record, as a run that stopped midway would leave them. The app then starts and must
 * show them paused at 50%, leave the files alone until tapped, and resume each one when it is
 * tapped. One task resumes from where it stopped, one is fetched again whole from a server that
 * ignores ranges, and one fails because the length it recorded exceeds what the server now has.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.melnodex.db.DbManager;
import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadMode;
import com.melnodex.download.DownloadState;
import com.melnodex.host.TestHost;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.util.StorageDirs;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRestartTest {

    @Test
    public void anUnfinishedDownloadComesBackPausedAndResumesWhereItStopped() throws Exception {
        // The expected bytes that each resumed download must match.
        byte[] audio = Files.readAllBytes(new File("stubs/content/audio/tone.mp3").toPath());
        // What a run that ended halfway through the downloads left behind.
        DownloadTask left = leave(88317, "老男孩 (Remix)", audio, audio.length);
        leave(497373, "忘情水 (Remix)", audio, audio.length);
        // This one's total is longer than the file that the server has now.
        leave(19490, "爱你一万年 (串烧版)", audio, audio.length + 4096);

        MainActivity activity = TestHost.startApp().get();
        ListView tasks = listOf(openMinePage(activity, 1), R.id.listview_dl_tasks);
        int first = positionOf(tasks, 88317);
        ImageView state = row(tasks, first).findViewById(R.id.img_state);
        // The drawable's resource id shows the row is paused rather than downloading.
        assertEquals(R.drawable.download_pause_selector, shadowOf(state.getDrawable()).getCreatedFromResId());
        // The downloaded length, audio.length / 2, of a total of audio.length gives 50%.
        assertEquals("进度信息：0.0M/0.1M\t50%",
                text(tasks, first, R.id.list_task_info));
        // After a short wait the partial file is still exactly half, so nothing resumed before the
        // tap.
        Thread.sleep(300);
        TestHost.idle();
        assertEquals(audio.length / 2, new File(left.fileName).length());

        // Resuming must leave the saved file identical to the source, with no part of it written
        // twice or skipped.
        tap(tasks, first);
        final DownloadTask task = (DownloadTask) tasks.getAdapter().getItem(first);
        TestHost.waitFor("the download", 10000, () -> task.state == DownloadState.COMPELETED);
        assertArrayEquals(audio, Files.readAllBytes(new File(task.savePath).toPath()));

        // A server that ignores the range answers with the whole song.
        ContentServer.ignoreRanges(true);
        Thread.sleep(1000); // the list takes one tap a second
        // Positions are looked up again each time, rather than assumed to stay fixed.
        tap(tasks, positionOf(tasks, 497373));
        final DownloadTask whole = (DownloadTask) tasks.getAdapter().getItem(positionOf(tasks, 497373));
        TestHost.waitFor("the download", 10000, () -> whole.state == DownloadState.COMPELETED);
        ContentServer.ignoreRanges(false);
        // Ranges are honoured again before the check, so that the last task is fetched by range.
        assertArrayEquals(audio, Files.readAllBytes(new File(whole.savePath).toPath()));

        Thread.sleep(1000);
        // Its recorded total is 4096 bytes longer than the server's file, so the download ends in
        // FAILED.
        tap(tasks, positionOf(tasks, 19490));
        final DownloadTask cut = (DownloadTask) tasks.getAdapter().getItem(positionOf(tasks, 19490));
        TestHost.waitFor("the short download to fail", 10000, () -> cut.state == DownloadState.FAILED);
    }

    /**
     * Returns the index of the first task row whose song has this ring id, scanning from row 0.
     */
    private static int positionOf(ListView tasks, int ringId) {
        int i = 0;
        while (((DownloadTask) tasks.getAdapter().getItem(i)).song.ringId != ringId) {
            i++;
        }
        return i;
    }

    /**
     * Builds a task marked as downloading, with half of the audio written to ringId.mp3.dat in the
     * play cache and its record inserted into the database. total becomes its expected length.
     */
    private static DownloadTask leave(int ringId, String name, byte[] audio, long total) throws Exception {
        Song song = new Song();
        song.ringId = ringId;
        song.name = name;
        song.path = "tone.mp3";
        DownloadTask left = new DownloadTask(song);
        left.source = DownloadMode.Download;
        left.state = DownloadState.DOWNLODING;
        left.totalLength = total;
        left.downloadedLength = audio.length / 2;
        left.fileName = StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE) + song.ringId + ".mp3.dat";
        Files.write(new File(left.fileName).toPath(), Arrays.copyOf(audio, audio.length / 2));
        DbManager.getInstance().insertDownload(left);
        return left;
    }
}
