/*
 * Handles a dialog click, whatever the button index, by finishing MainActivity and then shutting
 * down the whole process through App.exit.
 */
package com.melnodex.dj;

import com.melnodex.util.Dialogs;

public class ExitCallback implements Dialogs.ClickCallback {
    final MainActivity activity;

    public ExitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int index) {
        activity.finish();
        App.getInstance().exit();
    }

}
