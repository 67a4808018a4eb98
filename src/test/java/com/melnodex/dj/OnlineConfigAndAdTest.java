package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnodex.host.TestHost;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigAndAdTest {

    /** Counts the online-config answers that reach the main screen. */
    public static class ConfigCountingActivity extends MainActivity {
        int configUpdates;

        @Override
        void onConfigUpdated() {
            configUpdates++;
            super.onConfigUpdated();
        }
    }

    /** At start the config answer reaches onConfigUpdated (no newer version: no dialog) and the banner's "no ad" is logged. */
    @Test
    public void startAsksConfigAndLogsMissingAd() {
        Logger.setLogEnabled(true);
        ConfigCountingActivity activity = Robolectric.buildActivity(ConfigCountingActivity.class).setup().get();
        assertEquals(1, activity.configUpdates);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> "GDTAds: NoAd".equals(l.msg)));
    }

    /** A build older than the config's LatestVersionCode (default "0") is offered the market. */
    @Test
    public void olderBuildIsOfferedTheMarket() {
        BuildInfo.VERSION_CODE = -1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本发布啦，是否前往应用市场更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }
}
