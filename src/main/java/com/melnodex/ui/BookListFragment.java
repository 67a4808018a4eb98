/*
 * Shows a paged list of songs described by a serialized RequestItem. The first and later page
 * requests are built by ListUrlBuilder, but only for the Recommend and Category categories; any
 * other category gets a null request. Each loaded page is parsed into songs, and a page whose size
 * is not 30 ends paging. Tapping a row plays the whole adapter list from that position and records
 * its source. Row buttons and the context menu share, download or favorite the song.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.download.DownloadManager;
import com.melnodex.request.AppConfig;
import com.melnodex.request.ListUrlBuilder;
import com.melnodex.model.RequestItem;
import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.action.MediaActions;
import com.melnodex.ui.fragment.PagedListFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.log.Logger;
import com.melnodex.util.net.ListDataSource;
import com.shoujiduoduo.djhihi.R;

import java.util.List;

import org.json.JSONObject;

public class BookListFragment extends PagedListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected SongListAdapter adapter;

	/**
	 * onCreate reads the request back under the "request" key, so instances must come from this
	 * factory or carry the same argument.
	 */
	public static BookListFragment newInstance(RequestItem request) {
		BookListFragment f = new BookListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("request", request);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataSource = (RequestItem) getArguments().getSerializable("request");
		adapter = new SongListAdapter(getActivity());
		// Row buttons created by the adapter send their clicks to this fragment's onClick.
		adapter.setItemClickListener(this);
	}

	@Override
	protected void initViews(View baseView) {
		super.initViews(baseView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new LongClickListener(this));
		// Registering the list for a context menu makes a long press open the menu built in
		// onCreateContextMenu; LongClickListener returns false, so it does not consume the press.
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Refreshing on becoming visible redraws the rows so the current-song highlight
			// matches what is playing now.
			adapter.refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Song song = adapter.getItem(position);
		if (song != null) {
			DownloadServiceProxy player = DownloadServiceProxy.getInstance();
			// Passes the full list with the tapped position, so playback can continue through the
			// rest of the list.
			player.play(adapter.getItems(), position);
			AppConfig.CUR_SRC = this.title;
			AnalyticsHelper.reportPlay(song.ringId, this.title, "" + dataSource.category, "" + dataSource.subCategory);
			adapter.refresh();
		}
	}

	@Override
	protected ListDataSource createPageRequest(int pageIndex) {
		// Any category other than Recommend or Category yields a null request.
		if (dataSource.category == RequestItem.ListCategory.Recommend) {
			return ListUrlBuilder.buildHomeListRequest(dataSource, pageIndex);
		} else if (dataSource.category == RequestItem.ListCategory.Category) {
			return ListUrlBuilder.buildCategoryPageRequest(dataSource,
					pageIndex);
		}
		return null;
	}

	@Override
	protected void onPageLoaded(JSONObject jObject) {
		// Appends a page. A null parse result (an empty page) leaves the list unchanged and ends paging.
		List<Song> songs = Song.parseSongs(jObject);
		if (songs != null) {
			dataShown = true;
			// A full page holds 30 songs. A page of 12 songs ends paging but is still appended. A
			// page of exactly 30 keeps paging, so the next request may come back empty or null.
			if(songs.size() != 30){
				onNoMoreData();
			}
			adapter.addItems(songs);
			Logger.debug("UI BookParser", "No parser content." + songs.size());
		} else {
			onNoMoreData();
		}
	}

	@Override
	protected ListDataSource createRequest() {
		return createFirstPageRequest();
	}

	/**
	 * Builds the same requests as createPageRequest, fixed at page 0.
	 */
	private ListDataSource createFirstPageRequest() {
		if (dataSource.category == RequestItem.ListCategory.Recommend) {
			return ListUrlBuilder.buildHomeListRequest(dataSource, 0);
		} else if (dataSource.category == RequestItem.ListCategory.Category) {
			return ListUrlBuilder.buildCategoryPageRequest(dataSource, 0);
		}
		return null;
	}

	@Override
	protected void onDataLoaded(JSONObject jObject) {
		// Replaces the whole list. A null parse result (no songs) leaves it unchanged and ends paging.
		List<Song> songs = Song.parseSongs(jObject);
		if (songs != null) {
			if(songs.size() != 30){
				onNoMoreData();
			}
			dataShown = true;
			adapter.setItems(songs);
			Logger.debug("UI BookParser", "No parser content." + songs.size());
		} else {
			onNoMoreData();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_book_list;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row position that SongListAdapter.bindView stored on each row button.
		int position = (Integer) v.getTag();
		Song song = adapter.getItem(position);
		switch (v.getId()) {
		case R.id.list_book_option:
			if (v.getTag() != null) {
				v.showContextMenu();
			}
			break;
		case R.id.list_action_share:
			MediaActions.share(song);
			break;
		case R.id.list_action_download:
			MediaActions.addToDownloadQueue(song, this.title,
					"" + this.dataSource.category,
					"" + this.dataSource.subCategory);
			break;
		case R.id.list_action_favorite:
			MediaActions.addToFavorites(song, this.title,
					"" + this.dataSource.category,
					"" + this.dataSource.subCategory);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Song song = adapter.getItem(info.position);
		menu.setHeaderTitle(song.name);
		// Download lists offer only delete (id 5). Other lists offer "downloaded" (id 6) when a
		// task already exists, or download (id 1) with the size in KB, for example 2560000 bytes
		// shown as 2500K.
		if (dataSource.category != RequestItem.ListCategory.Download) {
			if (DownloadManager.getInstance().hasTask(song.ringId)) {
				menu.add(0, 6, 0, "已下载");
			} else {
				long size = song.fileSize / 1024L;
				menu.add(0, 1, 0, "下载(" + size + "K)");
			}
		} else {
			menu.add(0, 5, 0, "删除");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ignores selections that arrive after the fragment is no longer ready or active, and those
		// from the menu of another page's list (every resumed page is offered the selection).
		if (!isAdded() || !isResumed() || !getUserVisibleHint()) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Drops a selection whose position no longer exists because the list shrank after the menu
		// opened.
		if (this.adapter.getCount() <= info.position) {
			return false;
		}
		Song song = this.adapter.getItem(info.position);
		// Ids 1 and 2 are handled here; every id, handled or not, is then passed on to the
		// superclass.
		switch (item.getItemId()) {
		case 1:
			MediaActions.addToDownloadQueue(song, this.title,
					"" + this.dataSource.category,
					"" + this.dataSource.subCategory);
			break;
		case 2:
			MediaActions.addToFavorites(song, this.title,
					"" + this.dataSource.category,
					"" + this.dataSource.subCategory);
			break;
		}
		return super.onContextItemSelected(item);
	}
}
