/*
 * Long-press handler for the book list; it returns false, so the press is not consumed and the
 * list's context menu can still open.
 */
package com.melnodex.ui;

import android.view.View;
import android.widget.AdapterView;

class LongClickListener implements AdapterView.OnItemLongClickListener {
	final BookListFragment owner;

	LongClickListener(BookListFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}
}
