/*
 * Gives the playback tests shared steps that act on the running app through its views, as a user
 * would. It searches the whole window for a loaded list or grid and clicks a row by position, and
 * it waits on playback through the download service proxy. It can also collect player errors from
 * the event center. Every step that clicks ends by idling, so that posted work has reached the
 * screen before the test asserts.
 */
package com.melnodex.media;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.callback.impl.EmptyPlayProgressListener;
import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Steps shared by the playback tests: find a loaded song list on the screen and tap a row, as a
 * user would.
 */
public final class PlayerSteps {
    /**
     * A holder of static steps, never created.
     */
    private PlayerSteps() {
    }

    /**
     * Waits for a list whose row holds ringId, followed by nextId (0: any), taps that row and
     * returns the list.
     */
    public static AdapterView<?> tapSong(MainActivity activity, int ringId, int nextId) {
        // Searches the decor view, so the list can be in any fragment or tab that is showing.
        View root = activity.getWindow().getDecorView();
        // Holds when ringId is in the list and either nextId is 0 or the item one row below is a
        // Song with that id; for example, tapSong(a, 497373, 934763) accepts only the list where
        // 934763 follows 497373.
        Predicate<AdapterView> holdsSong = l -> {
            int i = indexOf(l, ringId);
            Object next = i < 0 ? null : l.getItemAtPosition(i + 1);
            return i >= 0 && (nextId == 0 || next instanceof Song && ((Song) next).ringId == nextId);
        };
        // Polls for up to 20 s while the lists load, then finds the list again, because the lambda
        // cannot hand back what it found.
        TestHost.waitFor("a list with song " + ringId, 20000,
                () -> TestHost.find(root, AdapterView.class, holdsSong) != null);
        AdapterView<?> list = TestHost.find(root, AdapterView.class, holdsSong);
        int position = indexOf(list, ringId);
        // Clicks by position with a null view; the list's item-click listener receives the
        // position and the id, both set to the row index.
        list.performItemClick(null, position, position);
        TestHost.idle();
        return list;
    }

    /** The errors that reach a PlayProgressListener from now on. */
    public static List<PlayerError> collectErrors() {
        // Registered now, the listener keeps adding errors to the returned list for the rest of
        // the run, so call it before the action being checked.
        List<PlayerError> errors = new ArrayList<>();
        EventCenter.getInstance().addListener(EventType.OBSERVER_PLAYER, new EmptyPlayProgressListener() {
            @Override
            public void onError(PlayerError error) {
                errors.add(error);
            }
        });
        return errors;
    }

    /**
     * The first GridView with items, or null until the category grid has loaded.
     */
    private static GridView grid(View root) {
        return TestHost.find(root, GridView.class, g -> g.getCount() > 0);
    }

    /** Opens the category tab and taps the category at index of its grid. */
    public static void openCategory(MainActivity activity, int index) {
        // The category tab is clicked first, so the grid looked for is the one it shows.
        activity.findViewById(R.id.tab_category).performClick();
        View root = activity.getWindow().getDecorView();
        TestHost.waitFor("the category grid", 20000, () -> grid(root) != null);
        grid(root).performItemClick(null, index, index);
        TestHost.idle();
    }

    /**
     * Waits until the proxy reports this ring id as playing, within timeoutMs.
     */
    public static void waitPlaying(int ringId, long timeoutMs) {
        TestHost.waitFor("song " + ringId + " playing", timeoutMs,
                () -> DownloadServiceProxy.getInstance().isPlaying(ringId));
        // What the player posted before it started playing reaches the screen.
        TestHost.idle();
    }

    /**
     * Idles after the click, so that what the click posts has run before the caller checks it.
     */
    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose item is a Song with this ring id, scanning from row 0, or -1 if
     * no row matches.
     */
    public static int indexOf(AdapterView<?> list, int ringId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Song && ((Song) item).ringId == ringId) {
                return i;
            }
        }
        return -1;
    }
}
