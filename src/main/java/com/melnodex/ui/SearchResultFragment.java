/*
 * Shows search results as a BookListFragment whose request is built from the stored RequestItem.
 * Its extra field supplies the keyword and its subcategory name the search kind. Tapping a result
 * runs the base handling and then hides the soft keyboard.
 */
package com.melnodex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.melnodex.model.RequestItem;
import com.melnodex.request.ListUrlBuilder;
import com.melnodex.util.net.ListDataSource;

public class SearchResultFragment extends BookListFragment {

    public static SearchResultFragment newInstance(RequestItem dataSource) {
        SearchResultFragment fragment = new SearchResultFragment();

        // The title is set directly on the instance, while the request travels in the arguments
        // bundle under "request".
        fragment.title = "搜索";
        Bundle args = new Bundle();
        args.putSerializable("request", dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected ListDataSource createRequest() {
        // subCategory has to be non-null here, because name() is called on it to form the request.
        return ListUrlBuilder.buildSearchRequest(dataSource.extra,
                dataSource.subCategory.name());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
