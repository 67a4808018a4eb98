/*
 * Grid fragment that lists categories. Its arguments carry an id and a title; onCreate turns them
 * into a Category RequestItem and uses the title as the screen title. createRequest asks for that
 * category's list, or category 0 when there were no arguments. A parsed result replaces the
 * adapter contents, and tapping a cell opens that category's song lists through Navigator.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnodex.request.ListUrlBuilder;
import com.melnodex.model.CategoryItem;
import com.melnodex.model.RequestItem;
import com.melnodex.ui.fragment.TitledLoadableFragment;
import com.melnodex.util.AppConstants;
import com.melnodex.util.net.ListDataSource;
import com.shoujiduoduo.djhihi.R;

import java.util.List;

import org.json.JSONObject;

public class CategoryListFragment extends TitledLoadableFragment implements
		AdapterView.OnItemClickListener {
	private GridView gridView;
	private CategoryAdapter categoryAdapter;
	
	public static CategoryListFragment newInstance(RequestItem request) {
		CategoryListFragment fragment = new CategoryListFragment();
		// The request's extra becomes the title and its categoryId the id.
		fragment.setArguments(buildArguments(request.extra, request.categoryId));
		return fragment;
	}

	public CategoryListFragment() {
		this.titleText = "分类";
	}

	/**
	 * Uses the same keys that loadArguments reads back.
	 */
	protected static Bundle buildArguments(String title, int id) {
		Bundle args = new Bundle();
		args.putInt(AppConstants.PARAM_KEY_ID, id);
		args.putString(AppConstants.PARAM_KEY_TITLE, title);
		return args;
	}

	/**
	 * Without arguments the request stays null and createRequest() falls back to category 0.
	 */
	private void loadArguments() {
		Bundle args = getArguments();
		if (args != null) {
			this.request = new RequestItem(RequestItem.RequestType.Category);
			this.request.categoryId = args.getInt(AppConstants.PARAM_KEY_ID);
			this.request.extra = args.getString(AppConstants.PARAM_KEY_TITLE);
			this.titleText = this.request.extra;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
		categoryAdapter = new CategoryAdapter(getActivity());
	}

	@Override
	public void initViews(View baseView) {
		super.initViews(baseView);
		// dataView comes from the parent fragment's layout; this cast requires that layout to
		// supply a GridView.
		gridView = (GridView) dataView;
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		CategoryItem category = categoryAdapter.getItem(position);
		if (category != null) {
			Navigator.showSongLists(this, category);
		}
	}

	@Override
	protected void onLeftButtonSetup() {
		// The left button starts hidden, although a click on it would still pop the back stack.
		this.leftButton.setVisibility(View.GONE);
	}

	@Override
	protected void onLeftButtonClick() {
		Navigator.popBackStack();
	}

	@Override
	public void onReset() {
		// Restores the default title from the constructor and hides the left button again.
		this.setTitle("分类");
		this.leftButton.setVisibility(View.GONE);
	}

	@Override
	protected ListDataSource createRequest() {
		if (this.request != null) {
			return ListUrlBuilder.buildCategoryListRequest(this.request.categoryId);
		} else {
			return ListUrlBuilder.buildCategoryListRequest(0);
		}
	}

	@Override
	protected void onDataLoaded(JSONObject jsonObject) {
		List<CategoryItem> categories = CategoryItem.parseCategories(jsonObject);
		// A null parse result leaves the previous items and dataShown untouched.
		if (categories != null) {
			dataShown = true;
			this.categoryAdapter.setItems(categories);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_category_list;
	}

}
