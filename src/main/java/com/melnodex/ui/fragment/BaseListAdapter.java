/*
 * List adapter base that holds the item list and treats a missing list as empty. Every change to
 * the list ends in refresh, which redraws the attached list view.
 */
package com.melnodex.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Activity activity;
	protected List<T> items;
	protected View.OnClickListener itemClickListener;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		if (null == items) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public final T getItem(int position) {
		return null == items ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items.
		return position;
	}

	public void onDataCountChanged(int newCount) {
		// do nothing
	}

	/**
	 * The list must be non-null, since its size is read. The count hook runs before refresh, so
	 * subclasses see the new size first.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		onDataCountChanged(items.size());
		refresh();
	}

	public void addItems(List<T> newItems) {
		if (null != newItems) {
			// Appends into the current list, so setItems must first have supplied a list that
			// supports addAll.
			this.items.addAll(newItems);
			refresh();
		}
	}

	public final List<T> getItems() {
		return items;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}
}
