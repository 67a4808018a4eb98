/*
 * Calls RingtoneSetter.setRingtone directly, without the UI. One test sets an existing file as
 * notification and alarm sound and checks that the ringtone itself stays untouched. The other
 * passes a missing file and checks that nothing is written and a file-not-found toast appears.
 */
package com.melnodex.mine;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.melnodex.dj.App;
import com.melnodex.model.Song;
import com.melnodex.util.AppConstants;
import com.melnodex.util.RingtoneSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    @Test
    public void songsFileBecomesTheSoundOfTheGivenType() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "tone.mp3");
        // The file only has to exist; it is left empty.
        file.createNewFile();
        Song song = new Song();
        song.ringId = -5;
        // The setter is given the song only through ringId and savedPath.
        song.savedPath = file.getPath();
        ContentResolver settings = App.getApp().getContentResolver();

        assertTrue(RingtoneSetter.setRingtone(App.getApp(), song, RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(RingtoneSetter.setRingtone(App.getApp(), song, RingtoneManager.TYPE_ALARM));
        // The expected value is the file: URI string of the file, the same form the history test
        // checks for the ringtone.
        String uri = Uri.fromFile(file).toString();
        assertEquals(uri, Settings.System.getString(settings, Settings.System.NOTIFICATION_SOUND));
        assertEquals(uri, Settings.System.getString(settings, Settings.System.ALARM_ALERT));
        // Each type writes only its own setting, so RINGTONE stays unset.
        assertNull(Settings.System.getString(settings, Settings.System.RINGTONE));
    }

    @Test
    public void aMissingFileChangesNothingAndSaysSo() {
        Song song = new Song();
        song.ringId = 87888;
        song.savedPath = new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath();

        // The path names a file that was never created, so setRingtone returns false.
        assertFalse(RingtoneSetter.setRingtone(App.getApp(), song, RingtoneManager.TYPE_RINGTONE));
        assertNull(Settings.System.getString(App.getApp().getContentResolver(), Settings.System.RINGTONE));
        // The failure is reported through a toast whose text is the app's file-not-found tip.
        assertEquals(AppConstants.TIP_FILE_NOT_FOUND, ShadowToast.getTextOfLatestToast());
    }
}
