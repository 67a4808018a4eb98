/*
 * Taps a song whose file the server lacks, through the category screen, and waits for the player
 * to reach ERROR. It checks that exactly one error reached the listeners, that the network tip was
 * shown, and that the play bar shows the failed song with its play label. Tapping another song
 * afterwards plays it normally.
 */
package com.melnodex.media;

import static com.melnodex.media.PlayerSteps.text;
import static org.junit.Assert.assertEquals;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.util.AppConstants;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A song the server lacks ends in ERROR, reported to the listeners and told; another tap plays. */
@RunWith(RobolectricTestRunner.class)
public class MissingSongErrorTest {

    @Test
    public void missingSongErrorsAndAnotherTapPlays() {
        MainActivity activity = TestHost.startApp().get();
        // The collector is registered before the tap, so the one error counted is this song's.
        List<PlayerError> errors = PlayerSteps.collectErrors();
        PlayerController player = PlayerController.getInstance();
        // 中文, 飙升: 回心转意 is followed by 丢失的歌, whose file the server lacks.
        PlayerSteps.openCategory(activity, 0);
        // Taps 625548 only in a list where 605146 follows it, which is the category list the
        // opened grid entry leads to.
        PlayerSteps.tapSong(activity, 625548, 0);
        TestHost.waitFor("the error", 15000, () -> player.state == PlayerState.ERROR);
        assertEquals(1, errors.size());
        assertEquals(AppConstants.TIP_CHECK_NETWORK, ShadowToast.getTextOfLatestToast());
        // The title stays on the failed song, and the button offers play because nothing is
        // playing.
        assertEquals("丢失的歌", text(activity, R.id.play_title));
        assertEquals("播放", text(activity, R.id.btn_play));

        // This row is found only in a list where 625548 comes right after it.
        PlayerSteps.tapSong(activity, 605146, 625548);
        PlayerSteps.waitPlaying(605146, 15000);
        assertEquals("回心转意", text(activity, R.id.play_title));
    }
}
