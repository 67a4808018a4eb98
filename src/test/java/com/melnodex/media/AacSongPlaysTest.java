/*
 * Starts the app, taps an AAC song in the discover tab and waits for it to play. It then checks
 * that the current item's extension is aac, that the AudioTrackPlayer engine plays it, and that
 * the duration is the file's length.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An .aac song plays through the AAC decoder. */
@RunWith(RobolectricTestRunner.class)
public class AacSongPlaysTest {

    @Test
    public void aacSongPlays() {
        MainActivity activity = TestHost.startApp().get();
        // 2015 酒吧 串烧 Vol.4 (tone.aac, 4 s) in the 串烧 list of the discover tab.
        PlayerSteps.tapSong(activity, 173359, 0);
        PlayerSteps.waitPlaying(173359, 15000);
        PlayerController player = PlayerController.getInstance();
        assertEquals("aac", player.getPlaylist().getCurrentItem().getFileExtension());
        assertTrue(player.engine instanceof AudioTrackPlayer);
        assertEquals(4000, player.getDuration());
        // A positive position means decoded audio is moving forward, which a PLAYING state alone
        // would not show.
        TestHost.waitFor("the position to grow", 5000, () -> player.getPosition() > 0);
    }
}
