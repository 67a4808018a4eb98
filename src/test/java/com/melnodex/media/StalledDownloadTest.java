/*
 * Holds the content server's song files at a byte offset and starts a song while its download is
 * held there. The test waits until the engine's position, past 40 s, has stopped moving for over a
 * second, then releases the hold. It then expects the player to continue to the next song without
 * reporting any error.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.ContentServer;

/**
 * A song starts while its file still downloads, and the download stalls in the middle of the file:
 * the player waits at the end of the data, then plays the rest to the song's end and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StalledDownloadTest {

    @Test
    public void songStalledMidFilePlaysToItsEnd() {
        MainActivity activity = TestHost.startApp().get();
        List<PlayerError> errors = PlayerSteps.collectErrors();
        PlayerController player = PlayerController.getInstance();
        // 天路 (慢摇版), then 伤心太平洋 in the hottest list: minute.mp3, 60 s in 180792 bytes. The
        // download writes 128 KiB blocks; playing starts on the first (43.4 s), the rest is held.
        ContentServer.holdSongsAt(150000);
        // The finally block lifts the hold even if a wait times out, so later downloads are not
        // stuck at 150000 bytes.
        try {
            PlayerSteps.tapSong(activity, 339362, 57);
            PlayerSteps.waitPlaying(339362, 15000);
            // The full 60 s is known even though only part of the file has arrived.
            assertEquals(60000, player.getDuration());
            // Holds the last position seen and the time at which it last changed.
            long[] last = {0, 0};
            TestHost.waitFor("a second's wait at the end of the data", 30000, () -> {
                long position = player.engine.getPosition(), now = System.currentTimeMillis();
                if (position != last[0]) {
                    last[0] = position;
                    last[1] = now;
                }
                // For example, a position stuck at 43400 ms for more than 1000 ms means playback
                // reached the end of the data and is waiting.
                return position > 40000 && now - last[1] > 1000;
            });
        } finally {
            ContentServer.holdSongsAt(-1);
        }
        // The next song, 57, starts only after the rest of the file has played to the song's end.
        PlayerSteps.waitPlaying(57, 30000);
        assertTrue(errors.isEmpty());
    }
}
