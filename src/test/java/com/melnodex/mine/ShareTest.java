/*
 * Taps the first Discover song and presses the share button on its playing row. It then checks
 * that the started activity is a chooser wrapping a plain-text ACTION_SEND whose text contains the
 * song's name and artist.
 */
package com.melnodex.mine;

import static com.melnodex.mine.MineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.model.Song;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void playingRowsShareButtonOpensTheShareSheetWithNameAndArtist() {
        MainActivity activity = TestHost.startApp().get();
        ListView songs = songList(activity);
        Song song = (Song) songs.getAdapter().getItem(0);
        tap(songs, 0);
        row(songs, 0).findViewById(R.id.list_action_share).performClick();

        // Robolectric records the started intent instead of opening a chooser, so it is read back
        // here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is passed as the failure message, so a failing run shows what was sent.
        assertTrue(text, text.contains(song.name) && text.contains(song.getArtist()));
    }
}
