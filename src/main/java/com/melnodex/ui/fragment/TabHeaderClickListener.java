/*
 * Click handler shared by the tab host's header buttons: it sends a click, by view id, to the
 * host's right or left hook and ignores other views.
 */
package com.melnodex.ui.fragment;

import android.view.View;

import com.shoujiduoduo.djhihi.R;

class TabHeaderClickListener implements View.OnClickListener {
    final TabFragment fragment;

    TabHeaderClickListener(TabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_btn:
                fragment.onRightButtonClick();
                break;
            case R.id.iv_left_btn:
                fragment.onLeftButtonClick();
                break;
        }
    }
}
