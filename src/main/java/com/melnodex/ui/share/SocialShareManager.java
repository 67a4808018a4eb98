/*
 * Builds a plain-text ACTION_SEND intent naming the song and its artist, and opens the system
 * chooser from the main screen.
 */
package com.melnodex.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.dj.MainActivity;
import com.melnodex.model.Song;
import com.melnodex.util.AppConstants;

/**
 * Shares a song through Android's share sheet.
 */
public class SocialShareManager {

    public static void shareSong(Song song) {
        Activity activity = MainActivity.getInstance();
        // Without a main screen there is no activity to start from, so nothing is shared.
        if (activity == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, song.name);
        send.putExtra(Intent.EXTRA_TEXT, "我在" + AppConstants.APP_NAME + "听" + song.name + " - " + song.getArtist());
        // The chooser asks the user to pick an app each time instead of using a remembered
        // default.
        activity.startActivity(Intent.createChooser(send, AppConstants.CONTEXT_MENU_SHARE));
    }
}
