/*
 * Touch listener that holds its PopupWindowHelper and returns false for every event, so no touch
 * is consumed and each one continues to the view's normal handling.
 */
package com.melnodex.ui;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener
{

    final PopupWindowHelper owner;

    NoOpTouchListener(PopupWindowHelper popupwindowhelper)
    {
        owner = popupwindowhelper;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return false;
    }
}
