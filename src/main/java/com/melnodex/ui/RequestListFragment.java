/*
 * Tab fragment built from an array of titled requests. It paints its view white and shows a back
 * button that pops the navigation stack.
 */
package com.melnodex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.ui.fragment.TabFragment;

public class RequestListFragment extends TabFragment {
	public static RequestListFragment newInstance(String title,
			RequestHolder[] holders, int position) {
		RequestListFragment fragment = new RequestListFragment();
		// Set before the arguments are attached; createArguments packs the title, the holders and
		// the position.
		fragment.useItemArray = false;
		fragment.setArguments(createArguments(title, holders, position));
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		return view;
	}

	@Override
	protected void onLeftButtonSetup() {
		leftButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLeftButtonClick() {
		Navigator.popBackStack();
	}
}
