/*
 * Grid adapter that shows each category's name, reuses cells through a ViewHolder, and shades
 * cells in alternating pairs.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.model.CategoryItem;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class CategoryAdapter extends BaseListAdapter<CategoryItem> {

	private static int lightTint = Color.argb(20, 0, 0, 0);
	private static int darkTint = Color.argb(13, 0, 0, 0);

	public CategoryAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item_category, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryItem item = getItem(position);
		holder.nameText.setText(item.categoryName);

		// Positions 0, 3, 4, 7 and 8 get the lighter tint and 1, 2, 5 and 6 the darker one, so a
		// two-column grid reads as a checkerboard.
		if ((position + 1) % 4 < 2) {
			convertView.setBackgroundColor(lightTint);
		} else {
			convertView.setBackgroundColor(darkTint);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
	}
}
