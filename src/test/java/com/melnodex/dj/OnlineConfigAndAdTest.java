/*
 * Tests the online-config path at start and the version check. A subclass counts onConfigUpdated
 * calls, and the log is searched for the banner's no-ad line. Lowering BuildInfo.VERSION_CODE by
 * one makes the config's latest version look newer, so the update dialog, the market intent and
 * the settings page's check-update toast can be compared with the up-to-date case.
 */
package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.melnodex.host.TestHost;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigAndAdTest {

    /** Counts the online-config answers that reach the main screen. */
    public static class ConfigCountingActivity extends MainActivity {
        /**
         * Raised once per config answer; one start must give exactly 1.
         */
        int configUpdates;

        @Override
        void onConfigUpdated() {
            configUpdates++;
            // Calls through so that the real update check still runs.
            super.onConfigUpdated();
        }
    }

    /** At start the config answer reaches onConfigUpdated (no newer version: no dialog) and the banner's "no ad" is logged. */
    @Test
    public void startAsksConfigAndLogsMissingAd() {
        // Logger writes nothing while logging is off, so it is switched on before the start whose
        // log is searched.
        Logger.setLogEnabled(true);
        ConfigCountingActivity activity = Robolectric.buildActivity(ConfigCountingActivity.class).setup().get();
        assertEquals(1, activity.configUpdates);
        // No dialog, since with this build's version the config offers no update.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> "GDTAds: NoAd".equals(l.msg)));
    }

    /**
     * The shipped config's LatestVersionCode is this build's: an older build is offered the market
     * at start and by 检查更新; this build is told it is the latest.
     */
    @Test
    public void updateCheckFollowsConfiguredVersion() {
        // One below the configured latest version, so the start offers the update.
        BuildInfo.VERSION_CODE--;
        MainActivity activity = TestHost.startApp().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本发布啦，是否前往应用市场更新？", shadowOf(dialog).getMessage().toString());
        // Confirming must open the market page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        activity.findViewById(R.id.tab_mine).performClick();
        // Opens the settings page from the Mine tab, where the check-update row is.
        activity.getFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        View check = activity.findViewById(R.id.app_check_update_fornew);
        check.performClick();
        assertEquals("新版本发布啦，请选择应用市场更新下载", ShadowToast.getTextOfLatestToast());
        // The check both shows a toast and starts a market intent.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));
        // Back to this build's own code, which equals the configured latest, so the next check
        // only shows a toast.
        BuildInfo.VERSION_CODE++;
        check.performClick();
        assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());
        // No market intent is started when the build is already up to date.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
