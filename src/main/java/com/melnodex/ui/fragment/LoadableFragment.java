/*
 * Fragment that inflates a layout holding loading, error and data views, starts a list request
 * once its view is created, and switches those views by the outcome. The cache, network and
 * failure callbacks each report back to this fragment; both success paths go through onLoadResult.
 * The loading and loaded flags stop load from firing again while a request runs or after data has
 * arrived.
 */
package com.melnodex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.util.net.ListDataSource;
import com.melnodex.util.net.RequestManager;
import com.shoujiduoduo.djhihi.R;

import org.json.JSONObject;

public class LoadableFragment extends BaseFragment {
	protected boolean loading = false;
	protected boolean loaded = false;
	protected boolean dataShown = false;

	View loadingView;
	View errorView;
	protected View dataView;

	private View.OnClickListener reloadClickListener = new ReloadClickListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);

		loadingView = view.findViewById(R.id.state_loading);
		errorView = view.findViewById(R.id.state_loading_error);
		Button button = (Button) view.findViewById(R.id.btn_reload);
		button.setOnClickListener(reloadClickListener);

		dataView = view.findViewById(R.id.data_view);
		// A request still running from an earlier view makes the new view start in the loading
		// state.
		if (loading) {
			loadingView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}

		initViews(view);
		// Skipped while loading or after data has arrived, so a recreated view does not fetch
		// again.
		load();

		return view;
	}

	protected void initViews(View view) {
		// do nothing
	}

	void load() {
		doLoad(false);
	}

	private void doLoad(boolean forceRefresh) {
		// forceRefresh bypasses both guards, but load always passes false.
		if (forceRefresh || (!loading && !loaded)) {
			loading = true;
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			ListDataSource request = createRequest();
			RequestManager.getInstance().load(request, new CacheSuccessListener(this, request), true,
					new NetworkSuccessListener(this, request),
					new LoadFailListener(this, request));
		}
	}

	/**
	 * A null result shows the error view but leaves the data view as it was. It also leaves loaded
	 * false, so the reload button can fetch again.
	 */
	void onLoadResult(JSONObject data) {
		if (null != data) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);
			onDataLoaded(data);
			loaded = true;
		} else {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		loading = false;
	}

	/**
	 * Subclasses supply the request; this default null is passed to the request manager unchanged.
	 */
	protected ListDataSource createRequest() {
		return null;
	}

	protected void onDataLoaded(JSONObject data) {
		// do nothing
	}

	protected int getLayoutId() {
		return 0;
	}
}
