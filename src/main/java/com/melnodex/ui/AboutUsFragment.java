/*
 * Title fragment for the about page: it sets its title in the constructor, supplies the about
 * layout, and has an empty click handler.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.ui.fragment.TitleFragment;
import com.shoujiduoduo.djhihi.R;

public class AboutUsFragment extends TitleFragment implements
		android.view.View.OnClickListener {
	public AboutUsFragment() {
		titleText = "关于我们";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings_aboutus;
	}

	@Override
	public void onClick(View v) {
	}

}
