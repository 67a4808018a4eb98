/*
 * Plays a one-channel song to its end and measures how much PCM reached the AudioTrack. A shadow
 * counts the shorts each track is asked to write, keyed by track, in a concurrent map. Once the
 * song stops, the test picks the mono track and turns the count into seconds at its sample rate.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.melnodex.host.TestHost;
import com.melnodex.service.DownloadServiceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A one-channel song plays to its end through AudioTrackPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonoSongPlaysTest.CountingTrack.class)
public class MonoSongPlaysTest {
    /** PCM shorts written to each AudioTrack. */
    static final Map<AudioTrack, Integer> WRITTEN = new ConcurrentHashMap<>();

    /** Counts the PCM the player writes as shorts, which the framework's shadow drops. */
    @Implements(AudioTrack.class)
    public static class CountingTrack extends ShadowAudioTrack {
        /**
         * The real track being written to, so that counts from several tracks stay apart.
         */
        @RealObject
        AudioTrack track;

        /**
         * Adds size to this track's total and reports all of it as written, so the player never
         * sees a short write.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format,
                boolean blocking) {
            WRITTEN.merge(track, size, Integer::sum);
            return size;
        }
    }

    @Test
    public void monoSongPlaysToItsEnd() {
        // 2015 夜店 串烧 Vol.6 (mono.mp3: 2 s, one channel, 44.1 kHz) in the 串烧 list.
        PlayerSteps.tapSong(TestHost.startApp().get(), 631707, 0);
        PlayerSteps.waitPlaying(631707, 15000);
        TestHost.waitFor("the song to end", 15000,
                () -> !DownloadServiceProxy.getInstance().isPlaying(631707));

        // Only the one-channel track is checked, whatever other tracks were created during the
        // run.
        AudioTrack track = WRITTEN.keySet().stream()
                .filter(t -> t.getChannelCount() == 1).findFirst().get();
        assertEquals(44100, track.getSampleRate());
        // For a mono track one short is one sample, so 2 s at 44100 Hz is 88200 shorts; the 0.03 s
        // tolerance allows about 1323 more or fewer.
        assertEquals(2.0, WRITTEN.get(track) / 44100.0, 0.03);
    }
}
