package com.melnodex.ui.fragment;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class PageResponseHandler extends JsonHttpResponseHandler {
    final PagedListFragment fragment;

    PageResponseHandler(PagedListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The page advances before the result is handed on, unless the response is null, so that a
     * retry asks for the same page again.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // 加载结果
        if (response != null) {
            fragment.page++;
        }
        fragment.onLoadMoreResult(response);
    }

    /**
     * page stays unchanged here, so tapping the retry button asks for the same page again.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                      Throwable throwable) {
        // 加载失败
        fragment.loading = false;
        fragment.footerProgress.setVisibility(View.GONE);
        fragment.footerButton.setVisibility(View.VISIBLE);
        fragment.footerButton.setText("加载失败，点击重试");
    }

    /**
     * A failure without a text body (the server cannot be reached) arrives here.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        onFailure(statusCode, headers, (String) null, throwable);
    }
}
