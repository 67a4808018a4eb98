/*
 * Gives the Mine and share tests user-level steps: open a main tab or a Mine page, find a row, tap
 * or long-press it, then read and choose from the context menu. Each step that triggers UI work
 * calls TestHost.idle afterwards, so callers can assert right away. The menu helpers read the
 * latest dialog recorded by ShadowDialog, so they must run after the step that opened the menu and
 * before any other dialog appears.
 */
package com.melnodex.mine;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.shoujiduoduo.djhihi.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens of these tests: open tabs, tap rows, use context menus. */
final class MineUi {
    private MineUi() {
    }

    /** The first song list of the Discover tab, once its songs have arrived. */
    static ListView songList(MainActivity activity) {
        // The Discover tab's first child fragment holds the list; waiting for more than three rows
        // lets callers index rows 0 and 1 without waiting again.
        Fragment page = activity.getFragment(0).getChildFragmentManager().getFragments().get(0);
        final ListView list = page.getView().findViewById(R.id.data_view);
        TestHost.waitFor("the song list", 10000, () -> list.getAdapter().getCount() > 3);
        return list;
    }

    /** Taps a main tab (0 Discover ... 3 Mine). */
    static void openTab(MainActivity activity, int tab) {
        // The tab number indexes this array, so a tab outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.tab_discover, R.id.tab_category, R.id.tab_search, R.id.tab_mine};
        activity.findViewById(ids[tab]).performClick();
        TestHost.idle();
    }

    /** Taps the Mine tab, then its page (0 history, 1 downloads, 2 favourites, 3 local). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openMinePage(MainActivity activity, int page) {
        openTab(activity, 3);
        ViewGroup tabs = activity.getFragment(3).getView().findViewById(R.id.titleTabsLayout);
        // Clicks the header child of titleTabsLayout; its child order must match the child
        // fragment order used for the return value.
        tabs.getChildAt(page).performClick();
        TestHost.idle();
        // The cast is unchecked, so a wrong T fails with a ClassCastException at the caller's
        // assignment.
        return (T) activity.getFragment(3).getChildFragmentManager().getFragments().get(page);
    }

    static ListView listOf(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The row view that the list shows for position, scrolling to it first if needed. */
    static View row(ListView list, int position) {
        TestHost.idle();
        // ListView only has child views for visible positions, so an off-screen row is scrolled to
        // first. The child index is position minus the first visible position, e.g. position 12
        // with position 10 first visible is child 2.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            TestHost.idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Still null if the list has no such position or layout did not bring it on screen; fail
        // then gives a readable message.
        if (row == null) {
            fail("row " + position + " is not on screen");
        }
        return row;
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // Passes the position also as the id, and hands the listener the same row view a user
        // would tap.
        list.performItemClick(row(list, position), position, position);
        TestHost.idle();
    }

    /** Long-presses a row and returns the entries of the context menu that opens. */
    static List<String> longPress(ListView list, int position) {
        row(list, position).performLongClick();
        return menu();
    }

    /** Taps a view (such as a row's option button) that opens the context menu; returns its entries. */
    static List<String> openMenu(View button) {
        button.performClick();
        return menu();
    }

    static List<String> menu() {
        // The context menu is an AlertDialog whose list adapter holds MenuItem objects, so titles
        // are read from the items, not from drawn rows.
        ListAdapter adapter = menuDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Chooses the menu entry that starts with title. */
    static void choose(String title) {
        List<String> titles = menu();
        // The first prefix match wins, so 下载( picks the download entry whatever size follows it.
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).startsWith(title)) {
                ListView items = menuDialog().getListView();
                // The item view is built from the adapter rather than taken from the list's
                // children, so the click does not depend on the dialog's list having been laid
                // out.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                TestHost.idle();
                return;
            }
        }
        fail("no menu entry " + title + " in " + titles);
    }

    private static AlertDialog menuDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing tells an open menu apart from one
        // closed by an earlier choice.
        if (dialog == null || !dialog.isShowing()) {
            fail("no context menu is open");
        }
        return dialog;
    }
}
