/*
 * Adds paging to the loadable fragment: after the first load, further pages are fetched with a
 * shared HTTP client when the footer button is clicked or the list is scrolled to its end. The
 * response handler advances page and reports back through onLoadMoreResult, or resets the footer
 * on failure. The loading flag, shared with the first load, keeps loads from overlapping, and
 * finished stops paging once a subclass returns no request.
 */
package com.melnodex.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.melnodex.util.net.ListDataSource;
import com.shoujiduoduo.djhihi.R;

import org.json.JSONObject;

/**
 * 分页列表
 *
 */
public class PagedListFragment extends LoadableFragment {
    /**
     * Static, so one client serves every instance.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    protected ListView listView;

    Button footerButton;
    ProgressBar footerProgress;

    protected boolean finished = false;
    /**
     * Next page to request; it starts at 1 and only the response handler advances it, on a
     * non-null response.
     */
    protected int page = 1;

    private View.OnClickListener footerClickListener = new FooterClickListener(this);

    @Override
    protected void initViews(View view) {
        // The layout's data view must be a ListView for this cast.
        listView = (ListView) dataView;
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_of_listview, null);
        footerButton = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_more_loading);

        footerButton.setOnClickListener(footerClickListener);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new ScrollLoadListener(this));
    }

    void loadNextPage() {
        // Skipped while any load is running or after paging has ended.
        if (!loading && !finished) {
            loading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerButton.setVisibility(View.VISIBLE);
            footerButton.setText("正在加载...");
            ListDataSource request = createPageRequest(page);
            if (null != request) {
                httpClient.get(request.getUrl(), new PageResponseHandler(this));
            } else {
                // A null request ends paging for good, because onNoMoreData sets finished.
                loading = false;
                onNoMoreData();
            }
        }
    }

    protected void onNoMoreData() {
        finished = true;
        footerProgress.setVisibility(View.GONE);
        footerButton.setVisibility(View.GONE);
    }

    void onLoadMoreResult(JSONObject data) {
        footerProgress.setVisibility(View.GONE);
        footerButton.setText("加载更多");
        loading = false;
        if (null != data) {
            onPageLoaded(data);
        } else {
            // A null result keeps the footer button visible, and page was not advanced, so the
            // next click asks for the same page.
            footerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning null sends no request and ends paging.
     */
    protected ListDataSource createPageRequest(int page) {
        return null;
    }

    protected void onPageLoaded(JSONObject data) {
        // do nothing
    }
}
