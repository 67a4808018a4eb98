/*
 * Exercises the skin popup opened from the Discover tab's right button. It checks which rows the
 * popup lists and marks, a downloaded skin becoming the main background, switching back to the
 * plain colour, reusing a downloaded skin while offline, failing on an undownloaded one while
 * offline, and the choice surviving a new activity. The choice is read back through the
 * sp_cur_skin preference and the file named by SkinPopupWindow.buildSkinFileName. The later steps
 * depend on the earlier ones having stored both.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.util.PrefsHelper;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkinChoiceTest {

    /** Discover's right button opens the skin popup; the chosen skin becomes the main screen's background. */
    @Test
    public void chosenSkinIsShownAndKept() {
        MainActivity activity = TestHost.startApp().get();
        GridView grid = openPopup(activity);
        ListAdapter skins = grid.getAdapter();
        assertEquals(5, skins.getCount());
        assertEquals("默认皮肤", name(grid, 0));
        assertEquals("璀璨星空", name(grid, 2));
        assertTrue(marked(grid, 0));
        assertFalse(marked(grid, 2));

        // The view passed is null, because only the position and id are needed to reach the grid's
        // item click listener.
        grid.performItemClick(null, 2, 2);
        assertEquals("正在下载皮肤", ShadowToast.getTextOfLatestToast());
        // The popup closes at once, but the preference is set only after the download, which is
        // why it is waited for.
        assertFalse(SkinPopupWindow.getInstance().isShowing());
        TestHost.waitFor("skin 2 downloaded", 10000, () -> PrefsHelper.getInt("sp_cur_skin", 0) == 2);
        assertTrue(new File(SkinPopupWindow.buildSkinFileName(2)).length() > 0);
        assertSkinShown(activity, 2);

        grid = openPopup(activity);
        assertTrue(marked(grid, 2));
        assertFalse(marked(grid, 0));
        grid.performItemClick(null, 0, 0);
        assertFalse(SkinPopupWindow.getInstance().isShowing());
        assertSkinShown(activity, 0);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        grid = openPopup(activity);
        grid.performItemClick(null, 2, 2);
        // Skin 2 is already on disk from the first download, so choosing it again works with no
        // network.
        assertSkinShown(activity, 2);

        grid = openPopup(activity);
        grid.performItemClick(null, 3, 3);
        assertEquals("无可用网络，皮肤下载失败", ShadowToast.getTextOfLatestToast());
        // Skin 3 was never downloaded, so with no network the popup stays open and the stored
        // choice stays 2.
        assertTrue(SkinPopupWindow.getInstance().isShowing());
        assertEquals(2, PrefsHelper.getInt("sp_cur_skin", 0));
        SkinPopupWindow.getInstance().dismiss();

        activity.finish();
        // A fresh activity reads the stored choice when it starts, which shows the choice outlives
        // the activity that made it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSkinShown(restarted, 2);
    }

    private static GridView openPopup(MainActivity activity) {
        activity.getFragment(0).getView().findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        assertTrue(SkinPopupWindow.getInstance().isShowing());
        return SkinPopupWindow.getInstance().getContentView().findViewById(R.id.lv_skinlist);
    }

    private static View row(GridView grid, int position) {
        // The row is built straight from the adapter, so it reflects the adapter's current state
        // even for positions the grid has not laid out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String name(GridView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.skin_name)).getText().toString();
    }

    private static boolean marked(GridView grid, int position) {
        return row(grid, position).findViewById(R.id.is_cur_skin).getVisibility() == View.VISIBLE;
    }

    private static void assertSkinShown(MainActivity activity, int skinId) {
        TestHost.idle();
        Drawable background = activity.findViewById(R.id.main_root).getBackground();
        // Skin 0 is the default: a plain colour with no image file.
        if (skinId == 0) {
            assertTrue(background instanceof ColorDrawable);
        } else {
            assertEquals(skinId, PrefsHelper.getInt("sp_cur_skin", 0));
            // The decoded background must be 96 pixels high, the height the test expects from its
            // skin images. This shows the downloaded file itself was used.
            assertEquals(96, ((BitmapDrawable) background).getBitmap().getHeight());
        }
    }
}
