/*
 * Plays a 4 s song from a category list and seeks close to its end, so that the track ending moves
 * the player to the next song, whose file the server lacks. The test expects ERROR, one reported
 * error and the failed song's title on the play bar.
 */
package com.melnodex.media;

import static com.melnodex.media.PlayerSteps.text;
import static org.junit.Assert.assertEquals;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The end of a track is not kept as the player's state: the skip it causes decides it. Reaching a
 * song the server lacks this way still ends in ERROR and is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEndTest {

    @Test
    public void songReachedAtTrackEndStillReportsItsError() {
        MainActivity activity = TestHost.startApp().get();
        // Registered before playing, so the single error counted is the next song's.
        List<PlayerError> errors = PlayerSteps.collectErrors();
        PlayerController player = PlayerController.getInstance();
        // 中文, 飙升: 回心转意 (4 s) is followed by 丢失的歌, whose file the server lacks.
        PlayerSteps.openCategory(activity, 0);
        PlayerSteps.tapSong(activity, 605146, 625548);
        PlayerSteps.waitPlaying(605146, 15000);
        // Seeking to 3500 ms leaves about 500 ms, so the end of the track comes soon after.
        player.seekTo(3500);

        // The failure must come from the skip at the track's end, since nothing else is tapped.
        TestHost.waitFor("the next song to fail", 15000, () -> player.state == PlayerState.ERROR);
        assertEquals(1, errors.size());
        assertEquals("丢失的歌", text(activity, R.id.play_title));
    }
}
