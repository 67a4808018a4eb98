/*
 * Plays the first song of the hottest list, then uses the play bar's buttons and seek bar and the
 * mini playlist popup, checking state, labels and toasts after each step. Each step starts from
 * what the step before it left: the playing song, its index and its position. A second
 * MainActivity is built partway through to show that a new screen picks up the current playing
 * state. The popup's last row is played last so that next can reach the end of the list.
 */
package com.melnodex.media;

import static com.melnodex.media.PlayerSteps.click;
import static com.melnodex.media.PlayerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.AppConstants;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Play/pause, previous/next and the list's ends, the seek bar, a new main screen's play bar,
 * and the mini playlist popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBarControlsTest {

    @Test
    public void playBarAndPopupMoveThroughTheList() {
        // The host's part: a cached song replays through MediaPlayer, which needs media info here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        MainActivity activity = TestHost.startApp().get();
        PlayerController player = PlayerController.getInstance();
        // The hottest list starts 离歌 (舞曲版) (6 s), 忘情水 (Remix), 2015 中文 串烧 Vol.1.
        PlayerSteps.tapSong(activity, 849811, 497373);
        // Tapped with 497373 after it, so next should lead to 497373.
        PlayerSteps.waitPlaying(849811, 15000);

        // The button's label flips with the state: 播放 when paused, 暂停 when playing.
        click(activity, R.id.btn_play);
        assertEquals(PlayerState.PAUSED, player.state);
        assertEquals("播放", text(activity, R.id.btn_play));
        click(activity, R.id.btn_play);
        assertEquals(PlayerState.PLAYING, player.state);
        assertEquals("暂停", text(activity, R.id.btn_play));

        // Previous on the first song keeps index 0, keeps playing and shows TIP_PLAYING_FIRST.
        click(activity, R.id.btn_prev);
        assertEquals(0, player.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.PLAYING, player.state);
        assertEquals(AppConstants.TIP_PLAYING_FIRST, ShadowToast.getTextOfLatestToast());

        // Checked before the seek, so that a later position of 4500 ms or more can only come from
        // the seek.
        assertTrue(player.getPosition() < 2000);
        SeekBar bar = activity.findViewById(R.id.play_seek);
        // The bar's max becomes 6000 once it takes the 6 s duration that media info supplies.
        TestHost.waitFor("the seek bar", 3000, () -> bar.getMax() == 6000);
        // A finger down and up at three quarters of the bar.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        // Allows 1200 ms for the player to report a position at or past the seek point.
        TestHost.waitFor("the position past the seek", 1200, () -> player.getPosition() >= 4500);

        click(activity, R.id.btn_next);
        PlayerSteps.waitPlaying(497373, 15000);
        assertEquals("忘情水 (Remix)", text(activity, R.id.play_title));
        click(activity, R.id.btn_prev);
        PlayerSteps.waitPlaying(849811, 5000);
        // Going back reaches the song already played, and it is now played by SystemPlayer.
        assertTrue(player.engine instanceof SystemPlayer);
        // A newly built main screen shows the current title and the pause label without any tap.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("离歌 (舞曲版)", text(opened, R.id.play_title));
        assertEquals("暂停", text(opened, R.id.btn_play));

        click(activity, R.id.btn_playlist);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getContentView().findViewById(R.id.lv_mini_playlist);
        // Row 0 is the song playing and shows the marker; row 2 keeps its marker slot but hides
        // it.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_is_playing).getVisibility());
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.list_is_playing).getVisibility());
        // The last row, 回心转意 (4 s): 下一首 says so and it plays on.
        int last = rows.getCount() - 1;
        // The row is clicked by position with no view, the same way tapSong does it.
        rows.performItemClick(null, last, last);
        PlayerSteps.waitPlaying(605146, 15000);
        // Next on the last row shows TIP_PLAYING_END and leaves the same song playing.
        click(activity, R.id.btn_next);
        assertEquals(AppConstants.TIP_PLAYING_END, ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadServiceProxy.getInstance().isPlaying(605146));
    }
}
