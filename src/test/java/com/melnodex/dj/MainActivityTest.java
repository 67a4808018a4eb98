/*
 * Checks MainActivity's four-tab setup under Robolectric: the device id being set when phone state
 * cannot be read, the fragment type at each tab index, and Discover shown first. It then checks
 * that recreating the activity reuses the restored fragments rather than adding new ones, and that
 * tab clicks still switch which single tab is visible.
 */
package com.melnodex.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.melnodex.ui.CategoryListFragment;
import com.melnodex.ui.DiscoverFragment;
import com.melnodex.ui.HotSearchFragment;
import com.melnodex.ui.MineFragment;
import com.melnodex.util.DeviceUtils;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFourTabs() {
        // Without the phone-state permission the device id cannot be read; a generated one stands in.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // DEVICE_ID must be set even though the permission is denied.
        assertNotNull(DeviceUtils.DEVICE_ID);
        assertTrue(activity.getFragment(0) instanceof DiscoverFragment);
        assertTrue(activity.getFragment(1) instanceof CategoryListFragment);
        assertTrue(activity.getFragment(2) instanceof HotSearchFragment);
        assertTrue(activity.getFragment(3) instanceof MineFragment);
        assertEquals("发现", ((TextView) activity.findViewById(R.id.tab_discover)).getText().toString());
        assertTrue(activity.getFragment(0).isVisible());

        // A recreated screen (a rotation) finds Discover's restored pages instead of adding copies.
        controller.recreate();
        // After recreate, controller.get() is the new activity; its first fragment must still be a
        // DiscoverFragment.
        Fragment restored = controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(restored instanceof DiscoverFragment);
        // Discover owns six child fragments; adding them again on top of the restored ones would
        // raise this count.
        assertEquals(6, restored.getChildFragmentManager().getFragments().size());
        // Its four tab pages are the restored ones, the current one alone shown, and a tab tap shows its page alone.
        MainActivity recreated = controller.get();
        // One top-level fragment per tab; adding the tabs again after restore would give more than
        // four.
        assertEquals(4, recreated.getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList(true, false, false, false), shownTabs(recreated));
        recreated.findViewById(R.id.tab_mine).performClick();
        // Idling the main looper lets the fragment transaction scheduled by the tab click run
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, false, false, true), shownTabs(recreated));
    }

    private static List<Boolean> shownTabs(MainActivity activity) {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Tabs are looked up by the tags "tab0" to "tab3", so the activity must add them under
            // these tags; a missing tag throws NullPointerException here.
            shown.add(activity.getSupportFragmentManager().findFragmentByTag("tab" + i).isVisible());
        }
        return shown;
    }
}
