/*
 * Touch handler for the skin popup; it returns false for every touch, so touches pass on to the
 * view's normal handling.
 */
package com.melnodex.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
	final SkinPopupWindow owner;

	TouchListener(SkinPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent e) {
		return false;
	}
}
