/*
 * Callback for a cached response: it logs the request and passes the JSON to the fragment's shared
 * result handler, the same path a network response takes.
 */
package com.melnodex.ui.fragment;

import com.melnodex.util.log.Logger;
import com.melnodex.util.net.DataLoader;
import com.melnodex.util.net.ListDataSource;

import org.json.JSONObject;

class CacheSuccessListener implements DataLoader.CacheCallback<JSONObject> {
    final LoadableFragment fragment;
    private final ListDataSource request;

    CacheSuccessListener(LoadableFragment fragment, ListDataSource request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onCacheLoaded(JSONObject response) {
        Logger.info("LoadableFragment", "缓存榜单获取成功：" + request);
        fragment.onLoadResult(response);
    }
}
