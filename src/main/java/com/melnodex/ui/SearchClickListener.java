/*
 * Routes clicks on the hot-search screen back to HotSearchFragment by view id. Either hot-word
 * cell searches the word in its tag under HotSearch and copies it into the input. The right button
 * searches the typed text under UserSearch, and other ids are ignored.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.model.RequestItem;
import com.shoujiduoduo.djhihi.R;

class SearchClickListener implements View.OnClickListener {

    final HotSearchFragment owner;

    SearchClickListener(HotSearchFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_item_hotword_a:
            case R.id.list_item_hotword_b:
                // The tag is the plain word HotwordAdapter stored on the cell while binding it.
                owner.searchAndShow((String) (v.getTag()), RequestItem.ListCategory.HotSearch);
                owner.searchInput.setText((String) (v.getTag()));
                break;
            case R.id.iv_right_btn:
                owner.searchFromInput(RequestItem.ListCategory.UserSearch);
                break;
        }
    }
}
