/*
 * Forwards a dialog button press to MainActivity.onDialogConfirmed, whichever button index was
 * clicked.
 */
package com.melnodex.dj;

import com.melnodex.util.Dialogs;

class DialogCallback implements Dialogs.ClickCallback {
    final MainActivity activity;

    DialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int index) {
        activity.onDialogConfirmed();
    }

}
