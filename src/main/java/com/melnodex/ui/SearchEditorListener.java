/*
 * Starts a user search when the keyboard's search action is pressed, by calling
 * HotSearchFragment.searchFromInput with UserSearch.
 */
package com.melnodex.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melnodex.model.RequestItem;

class SearchEditorListener implements TextView.OnEditorActionListener {
    final HotSearchFragment owner;

    SearchEditorListener(HotSearchFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions, such as done or next, are ignored here.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.searchFromInput(RequestItem.ListCategory.UserSearch);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
