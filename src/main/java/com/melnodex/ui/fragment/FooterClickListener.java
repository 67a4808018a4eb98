/*
 * Click handler for the list footer: a click on the more button asks the paged fragment for the
 * next page, and clicks on other views are ignored.
 */
package com.melnodex.ui.fragment;

import android.view.View;

import com.shoujiduoduo.djhihi.R;

class FooterClickListener implements View.OnClickListener {
    final PagedListFragment fragment;

    FooterClickListener(PagedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_more_btn:
                fragment.loadNextPage();
                break;
        }
    }
}
