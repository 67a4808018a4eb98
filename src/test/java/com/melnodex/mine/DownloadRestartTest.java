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

@RunWith(RobolectricTestRunner.class)
public class DownloadRestartTest {

    @Test
    public void anUnfinishedDownloadComesBackPausedAndResumesWhereItStopped() throws Exception {
        byte[] audio = Files.readAllBytes(new File("stubs/content/audio/tone.mp3").toPath());
        // What a run that ended halfway through the download left behind.
        Song song = new Song();
        song.ringId = 88317;
        song.name = "老男孩 (Remix)";
        song.path = "tone.mp3";
        DownloadTask left = new DownloadTask(song);
        left.source = DownloadMode.Download;
        left.state = DownloadState.DOWNLODING;
        left.totalLength = audio.length;
        left.downloadedLength = audio.length / 2;
        left.fileName = StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE) + song.ringId + ".mp3.dat";
        Files.write(new File(left.fileName).toPath(), Arrays.copyOf(audio, audio.length / 2));
        DbManager.getInstance().insertDownload(left);

        MainActivity activity = TestHost.startApp().get();
        ListView tasks = listOf(openMinePage(activity, 1), R.id.listview_dl_tasks);
        ImageView state = (ImageView) row(tasks, 0).findViewById(R.id.img_state);
        assertEquals(R.drawable.download_pause_selector, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertEquals("进度信息：0.0M/0.1M\t50%",
                text(tasks, 0, R.id.list_task_info));
        Thread.sleep(300);
        TestHost.idle();
        assertEquals(audio.length / 2, new File(left.fileName).length());

        tap(tasks, 0);
        final DownloadTask task = (DownloadTask) tasks.getAdapter().getItem(0);
        TestHost.waitFor("the download", 10000, () -> task.state == DownloadState.COMPELETED);
        assertArrayEquals(audio, Files.readAllBytes(new File(task.savePath).toPath()));
    }
}
