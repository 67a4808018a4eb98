package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.melnodex.host.TestHost;
import com.melnodex.service.DDService;
import com.melnodex.ui.SettingsFragment;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** Stands for the end of the process: System.exit throws it instead of ending the test JVM. */
    private static final class ExitCalled extends SecurityException {
    }

    /** Back pops a tab's sub-page; on a top page it asks, and confirming releases all and ends the app. */
    @Test
    public void backPopsSubPageThenExitReleasesAndEnds() {
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_mine).performClick();
        activity.getFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        assertTrue(settingsPage(activity) instanceof SettingsFragment);

        activity.onBackPressed();
        TestHost.idle();
        assertNull(settingsPage(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出DJ嗨嗨吗？", shadowOf(dialog).getMessage().toString());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.idle();
            fail("the app did not end");
        } catch (ExitCalled expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertEquals(DDService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Object settingsPage(MainActivity activity) {
        return activity.getFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
    }
}
