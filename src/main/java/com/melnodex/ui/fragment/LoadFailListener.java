package com.melnodex.ui.fragment;

import android.view.View;

import com.melnodex.util.log.Logger;
import com.melnodex.util.net.DataLoader;
import com.melnodex.util.net.ListDataSource;

class LoadFailListener implements DataLoader.ErrorCallback {
    final LoadableFragment fragment;
    private final ListDataSource request;

    LoadFailListener(LoadableFragment fragment, ListDataSource request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onError() {
        Logger.error("LoadableFragment", "榜单获取失败：" + request);
        // Once data is shown, no views are touched and loading stays true. Unlike the null-result
        // path, this also hides the data view.
        if (!fragment.dataShown) {
            fragment.loadingView.setVisibility(View.GONE);
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.loading = false;
            fragment.dataView.setVisibility(View.GONE);
        }
    }
}
