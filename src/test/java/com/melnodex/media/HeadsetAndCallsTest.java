/*
 * Drives the song playing from Discover with fake media-button broadcasts, headset unplug
 * broadcasts, shadow call-state changes and a direct audio-focus callback, checking after each
 * whether it plays and at which index. The helpers give every key event explicit timestamps, so
 * single, double and held clicks are set by the numbers passed in rather than by real sleeps. Each
 * broadcast is followed by an idle so that the app's receivers have run before the next assertion.
 * The steps run in one fixed order: each expects the playing or paused state that the step before
 * it left.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HeadsetAndCallsTest {
    /**
     * Shared by the helpers that send broadcasts and by the lookups of the telephony and audio
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every playing check reads this proxy's isPlaying and getPlayingIndex.
     */
    private static DownloadServiceProxy player() {
        return DownloadServiceProxy.getInstance();
    }

    /** Headset buttons, unplugging, calls and audio focus steer the song playing from Discover. */
    @Test
    public void headsetCallsAndFocusSteerPlayback() {
        // The host's part: Robolectric's MediaPlayer, which plays songs already cached, needs their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        MainActivity activity = TestHost.startApp().get();
        // Waits for Discover's ListView to hold more than one row, then finds it again to tap its
        // first row.
        TestHost.waitFor("Discover's list", 10000, () -> TestHost.find(activity.getFragment(0).getView(), ListView.class, l -> l.getChildCount() > 1) != null);
        ListView list = TestHost.find(activity.getFragment(0).getView(), ListView.class, l -> l.getChildCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitPlaying(0);

        // A down and an up 100 ms apart, with no click before it, is a single click, and it pauses
        // the song.
        click(10_000, 10_100);
        assertFalse(player().isPlaying());
        click(10_700, 10_800); // 600 ms after the last click: a single click again, not a double
        waitPlaying(0);
        // Two clicks whose downs are 300 ms apart form a double click, which moves on to song 1.
        click(30_000, 30_100);
        click(30_300, 30_400);
        waitPlaying(1);
        // The button is held for 1200 ms before release, and that press brings playback back to
        // song 0.
        click(40_000, 41_200);
        waitPlaying(0);
        // A stop key toggles playback once per press: the down pauses, and the up that follows
        // changes nothing.
        key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 50_000);
        key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_UP, 50_100); // one press toggles once
        assertFalse(player().isPlaying());

        // A receiver at priority 0 counts the media-button broadcasts that get past the app's own
        // receiver in the ordered broadcast.
        int[] passedOn = {0};
        IntentFilter low = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        low.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0]++;
            }
        }, low);
        // With sp_headphone_control off, the app leaves the stop key alone: playback stays paused
        // and the low receiver gets the broadcast, so the count is 1.
        PrefsHelper.putBoolean("sp_headphone_control", false);
        key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 60_000);
        assertFalse(player().isPlaying());
        assertEquals(1, passedOn[0]);
        // With the preference on, the same key resumes song 0 and the count stays 1, so the
        // broadcast no longer reaches the low receiver.
        PrefsHelper.putBoolean("sp_headphone_control", true);
        key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 70_000);
        waitPlaying(0);
        assertEquals(1, passedOn[0]);

        // With sp_headphone_pause off, unplugging keeps the song playing; with it on, unplugging
        // pauses.
        PrefsHelper.putBoolean("sp_headphone_pause", false);
        unplug();
        assertTrue(player().isPlaying());
        PrefsHelper.putBoolean("sp_headphone_pause", true);
        unplug();
        assertFalse(player().isPlaying());
        player().togglePlay();
        waitPlaying(0);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the return to idle after off-hook resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitPlaying(0);
        // Here the pause comes from togglePlay before the call, so the call's end leaves it
        // paused: only a pause caused by the call is undone.
        player().togglePlay();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestHost.idle();
        assertFalse(player().isPlaying());
        player().togglePlay();
        waitPlaying(0);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener passed with the app's last focus request; calling it directly stands in for
        // the system taking focus away and handing it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitPlaying(0);
    }

    /**
     * Waits up to 15 s until playback is on and at the given list index.
     */
    private void waitPlaying(int index) {
        TestHost.waitFor("song " + index + " playing", 15000,
                () -> player().isPlaying() && player().getPlayingIndex() == index);
    }

    /**
     * The down and up times become the KeyEvent times, which decide whether the app treats the
     * press as single, double or held.
     */
    private void click(long down, long up) {
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, down);
        key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, up);
    }

    private void key(int code, int action, long time) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The down time and the event time are both set to the value given, with a repeat count of
        // 0.
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, code, 0));
        // The broadcast is ordered, so a higher-priority receiver can keep it from reaching the
        // priority-0 counter.
        app.sendOrderedBroadcast(button, null);
        TestHost.idle();
    }

    private void unplug() {
        // On the headset-plug broadcast, a state of 0 means the headset was removed.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        TestHost.idle();
    }
}
