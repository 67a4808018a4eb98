/*
 * Taps a song in the hottest list and checks everything that playing it should produce. While it
 * plays, the progress text shows its length, the cached file is byte-for-byte as long as the
 * source, the play bar and the list row show it, and the notification carries its title and
 * artist. When it ends, the next song in the list plays.
 */
package com.melnodex.media;

import static com.melnodex.media.PlayerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadAgentImpl;
import com.melnodex.host.TestHost;
import com.melnodex.util.PlayerNotification;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A tapped song is cached, played through the MP3 decoder, shown, and followed by the next. */
@RunWith(RobolectricTestRunner.class)
public class TapSongPlaysTest {

    @Test
    public void tappedSongIsCachedPlayedShownAndTheNextFollows() {
        MainActivity activity = TestHost.startApp().get();
        // 忘情水 (tone.mp3, 4 s) is followed by 2015 中文 串烧 Vol.1 in the hottest list.
        AdapterView<?> list = PlayerSteps.tapSong(activity, 497373, 934763);
        PlayerSteps.waitPlaying(497373, 15000);
        PlayerController player = PlayerController.getInstance();
        // The progress text ends in /00:04 once the 4 s duration is known and playback has moved.
        TestHost.waitFor("the progress to show", 5000,
                () -> player.getPosition() > 0 && text(activity, R.id.play_progress).endsWith("/00:04"));

        // The cached copy must match the stub audio file's length, so the whole file was
        // downloaded.
        File cached = new File(DownloadAgentImpl.getInstance().tempFileName(497373));
        assertEquals(new File("stubs/content/audio/tone.mp3").length(), cached.length());
        assertEquals("忘情水 (Remix)", text(activity, R.id.play_title));
        assertEquals("DJ阿圣", text(activity, R.id.play_artist));
        assertEquals("暂停", text(activity, R.id.btn_play));
        int row = PlayerSteps.indexOf(list, 497373);
        // Builds the row afresh from the adapter, so the marker reflects the adapter's current
        // idea of what is playing.
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, rowView.findViewById(R.id.list_is_playing).getVisibility());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the player's notification id; its title and text extras
        // carry the song's name and artist.
        Notification shown = shadowOf(nm).getNotification(PlayerNotification.NOTIFICATION_ID);
        assertEquals("忘情水 (Remix)", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("DJ阿圣", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Nothing is tapped here: the next song starts once this 4 s song ends.
        PlayerSteps.waitPlaying(934763, 15000);
        assertEquals("2015 中文 串烧 Vol.1", text(activity, R.id.play_title));
    }
}
