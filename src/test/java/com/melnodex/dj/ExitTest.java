/*
 * Drives MainActivity's back handling through the Mine tab. The test opens the settings sub-page
 * and pops it with one back press, then confirms the exit dialog that a second back press shows.
 * Through TestHost it checks that the app then ends completely.
 */
package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melnodex.host.TestHost;
import com.melnodex.ui.SettingsFragment;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** Back pops a tab's sub-page; on a top page it asks, and confirming releases all and ends the app. */
    @Test
    public void backPopsSubPageThenExitReleasesAndEnds() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_mine).performClick();
        // The right button in the fourth tab's view opens settings into that fragment's child page
        // holder.
        activity.getFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        assertTrue(settingsPage(activity) instanceof SettingsFragment);

        activity.onBackPressed();
        TestHost.idle();
        // The first back press only pops the child page and does not ask about exiting.
        assertNull(settingsPage(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出DJ嗨嗨吗？", shadowOf(dialog).getMessage().toString());

        // Confirming must finish the activity, unbind and stop DDService, and kill the process;
        // TestHost turns System.exit into an exception it catches.
        TestHost.assertAppEnds(activity, () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private static Object settingsPage(MainActivity activity) {
        // Null once the sub-page has been popped.
        return activity.getFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
    }
}
