/*
 * Click handler for the error view's reload button: it calls the fragment's load, which runs only
 * when no request is running and no data has been loaded.
 */
package com.melnodex.ui.fragment;

import android.view.View;

import com.shoujiduoduo.djhihi.R;

class ReloadClickListener implements View.OnClickListener {
    final LoadableFragment fragment;

    ReloadClickListener(LoadableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                fragment.load();
                break;
        }
    }
}
