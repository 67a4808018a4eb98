/*
 * Callback for a network response: it logs the request and passes the JSON to the fragment's
 * shared result handler, the same path a cached response takes.
 */
package com.melnodex.ui.fragment;

import com.melnodex.util.log.Logger;
import com.melnodex.util.net.DataLoader;
import com.melnodex.util.net.ListDataSource;

import org.json.JSONObject;

class NetworkSuccessListener implements DataLoader.NetworkCallback<JSONObject> {
    final LoadableFragment fragment;
    private final ListDataSource request;

    NetworkSuccessListener(LoadableFragment fragment, ListDataSource request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onNetworkLoaded(JSONObject response) {
        Logger.info("LoadableFragment", "网络榜单获取成功：" + request);
        fragment.onLoadResult(response);
    }
}
