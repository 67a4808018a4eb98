/*
 * Shows a hot-search word list loaded through LoadableFragment, together with a search bar, and
 * switches to results when a word or query is chosen. createRequest supplies the hot-keyword data
 * source, and onDataLoaded parses the returned JSON into words for HotwordAdapter.
 * SearchClickListener handles taps on hot-word cells and the search button, and
 * SearchEditorListener handles the keyboard search action. Both call back into searchAndShow or
 * searchFromInput, which hide the word list and ask Navigator to show results. onReset restores
 * the list, the title and an empty input.
 */
package com.melnodex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.model.RequestItem;
import com.melnodex.request.ListUrlBuilder;
import com.melnodex.ui.fragment.HotwordParser;
import com.melnodex.ui.fragment.LoadableFragment;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StringUtil;
import com.melnodex.util.ToastUtil;
import com.melnodex.util.net.ListDataSource;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotSearchFragment extends LoadableFragment implements
        AdapterView.OnItemClickListener {

    private TextView titleView;
    /**
     * Package-private so SearchClickListener can write the chosen hot word into the input.
     */
    EditText searchInput;
    private ImageView rightButton;

    /**
     * One listener instance is shared by the hot-word cells (through the adapter) and the right
     * search button, and it tells them apart by view id.
     */
    private View.OnClickListener clickListener = new SearchClickListener(this);
    private TextView.OnEditorActionListener editorListener = new SearchEditorListener(this);

    private ListView hotwordList;

    private HotwordAdapter hotwordAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotwordAdapter = new HotwordAdapter(getActivity());
        // Handing the shared listener to the adapter lets each hot-word cell it inflates start a
        // search when tapped.
        hotwordAdapter.setClickListener(clickListener);
    }

    @Override
    protected void initViews(View view) {
        initSearchBar(view);
        initList(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initList(View view) {
        // dataView comes from LoadableFragment and is cast here, so the layout from getLayoutId
        // has to provide a ListView as that view.
        hotwordList = (ListView) dataView;
        hotwordList.setAdapter(hotwordAdapter);
        hotwordList.setOnItemClickListener(this);
    }

    private void initSearchBar(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        titleView.setText("热门搜索");

        searchInput = (EditText) view.findViewById(R.id.ev_search_query);
        // Focus goes to the input so the user can type a query as soon as the screen opens.
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(editorListener);

        rightButton = (ImageView) view.findViewById(R.id.iv_right_btn);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Hides the hot-word list with its loading and error views, asks Navigator to show results for
     * the keyword, then closes the soft keyboard.
     */
    void searchAndShow(String keyword, RequestItem.ListCategory category) {
        titleView.setText("搜索结果如下：");
        ((View) hotwordList.getParent()).setVisibility(View.GONE);
        Navigator.showSearch(this, keyword, category);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void searchFromInput(RequestItem.ListCategory category) {
        // Without a network the query is never read, and only a toast is posted.
        if (NetworkStateUtil.isNetworkAvailable()) {
            String query = searchInput.getText().toString();
            // Rejects both empty and whitespace-only text; for example "   " trims to "", so only
            // the toast appears and no search starts.
            if (StringUtil.isEmpty(query) || StringUtil.isEmpty(query.trim())) {
                ToastUtil.postToast("请输入搜索词");
            } else {
                searchAndShow(query, category);
            }
        } else {
            ToastUtil.postToast("请检查网络连接");
        }
    }

    @Override
    public void onReset() {
        ((View) hotwordList.getParent()).setVisibility(View.VISIBLE);
        titleView.setText("热门搜索");
        searchInput.setText("");
    }

    @Override
    protected ListDataSource createRequest() {
        return ListUrlBuilder.buildHotKeyRequest();
    }

    @Override
    protected void onDataLoaded(JSONObject json) {
        ArrayList<String> words = HotwordParser.parse(json);
        if (words != null) {
            // dataShown is set only when parsing returns a list, so a null result leaves the
            // adapter and the shown state untouched.
            dataShown = true;
            hotwordAdapter.setItems(words);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkStateUtil.isNetworkAvailable()) {
            // Each row holds two words; the row stands for its first one.
            String hotword = hotwordAdapter.getItem(position * 2);
            // Row taps search under HotSearch, while typed queries use UserSearch, so the results
            // request can tell the two apart.
            searchAndShow(hotword, RequestItem.ListCategory.HotSearch);
            searchInput.setText(hotword);
            // Puts the cursor after the last character; for example, a four-character word places
            // it at index 4.
            searchInput.setSelection(hotword.length());
        } else {
            ToastUtil.postToast("请检查网络连接");
        }
    }
}
