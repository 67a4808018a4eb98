package com.melnodex.ui;

import android.widget.PopupWindow;

/**
 * Forwards the popup's dismiss event to the owning PopupWindowHelper.
 */
class PopupDismissListener2 implements PopupWindow.OnDismissListener {

    final PopupWindowHelper owner;

    PopupDismissListener2(PopupWindowHelper popupWindowHelper)
    {
        owner = popupWindowHelper;
    }

    @Override
    public void onDismiss() {
        owner.onPopupDismissed();
    }
}
