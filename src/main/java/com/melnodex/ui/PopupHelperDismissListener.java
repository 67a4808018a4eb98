/*
 * Passes PopupWindow's dismiss callback on to PopupWindowHelper.onPopupDismissed, which restores
 * the screen's full alpha.
 */
package com.melnodex.ui;

import android.widget.PopupWindow;

/**
 * Forwards the popup's dismiss event to the owning PopupWindowHelper.
 */
class PopupHelperDismissListener implements PopupWindow.OnDismissListener {

    final PopupWindowHelper owner;

    PopupHelperDismissListener(PopupWindowHelper popupWindowHelper)
    {
        owner = popupWindowHelper;
    }

    @Override
    public void onDismiss() {
        owner.onPopupDismissed();
    }
}
