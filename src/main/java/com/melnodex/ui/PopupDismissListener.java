/*
 * Resets the owning skin popup window each time the popup is dismissed.
 */
package com.melnodex.ui;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final SkinPopupWindow owner;

	PopupDismissListener(SkinPopupWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss() {
		this.owner.reset();
	}
}
