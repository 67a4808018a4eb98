/*
 * Sends headset clicks when nothing can play and checks the toast that explains why. The first
 * click comes before any list is playing; the second comes after external storage is reported
 * unmounted. That order matters, because the second toast is expected to name missing storage
 * rather than a missing list.
 */
package com.melnodex.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.melnodex.host.TestHost;
import com.melnodex.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonGuardsTest {

    /** A headset click with no list to play, or without storage, only says why nothing plays. */
    @Test
    public void clickWithoutListOrStorageExplains() {
        TestHost.startApp();
        // Right after startup no list is playing yet, so the click only shows TIP_PLAYING_NONE.
        click(10_000);
        assertEquals(AppConstants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
        // With storage unmounted, the same click reports TIP_NO_SDCARD_PLAY instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(20_000);
        assertEquals(AppConstants.TIP_NO_SDCARD_PLAY, ShadowToast.getTextOfLatestToast());
    }

    private static void click(long down) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // The up comes 100 ms after the down, for example 20000 then 20100, which keeps this a
            // short single click.
            long time = action == KeyEvent.ACTION_DOWN ? down : down + 100;
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
            TestHost.idle();
        }
    }
}
