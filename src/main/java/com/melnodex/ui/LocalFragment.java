/*
 * Lists songs found on the device by LocalMusicScanner, plays them on tap, and lets the user
 * remove one through a context menu. The RequestItem passed to newInstance is stored under the
 * "request" argument and read back in onCreate as dataSource. Its category and subcategory label
 * analytics and media actions. refreshList rescans and reloads the adapter whenever the fragment
 * resumes or becomes visible to the user. Each row's option icon opens the list's context menu
 * through onClick.
 */
package com.melnodex.ui;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.dj.App;
import com.melnodex.model.RequestItem;
import com.melnodex.model.Song;
import com.melnodex.music.LocalMusicScanner;
import com.melnodex.request.AppConfig;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.action.MediaActions;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.RingtoneSetter;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import java.util.List;

public class LocalFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private LocalSongAdapter adapter;
    private View noContentView;
    private TextView emptyText;

    public static LocalFragment newInstance(RequestItem dataSource) {
        LocalFragment fragment = new LocalFragment();
        Bundle args = new Bundle();
        // Keeping the request in the arguments bundle lets it come back when the system recreates
        // the fragment from saved state.
        args.putSerializable("request", dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having stored the request under this same key.
        dataSource = (RequestItem) getArguments().getSerializable(
                "request");

        adapter = new LocalSongAdapter(getActivity());
        // This fragment becomes the click listener for every row's option icon, which onClick
        // turns into a context menu.
        adapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);

        listView = (ListView) view.findViewById(R.id.data_view);
        listView.setAdapter(adapter);
        // Registering the list lets a long press, or showContextMenu from onClick, build the menu
        // in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        noContentView = view.findViewById(R.id.state_no_content);
        emptyText = (TextView) view.findViewById(R.id.tv_tips_nocontent);
        emptyText.setText(AppConstants.TIP_LOCAL_NONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on each resume keeps the list in step with the scanner's current result.
        refreshList();
    }

    @Override
    protected void onUserVisibleChanged(boolean userVisible) {
        if (userVisible) {
            refreshList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Song song = adapter.getItem(position);
        if (song == null)
            return;
        List<Song> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            // The whole adapter list is handed over with the tapped song's ringId, so playback
            // covers all local songs starting at that one. refresh then redraws the rows so the
            // playing indicator follows.
            DownloadServiceProxy.getInstance().playList(list, song.ringId);
            adapter.refresh();
        } else {
            Logger.warn("LocalFragment", "Empty list");
        }
        // Records this fragment's title as the current source before the play is reported with the
        // same title and categories.
        AppConfig.CUR_SRC = title;
        AnalyticsHelper.reportPlay(song.ringId, title, dataSource.category + "", dataSource.subCategory + "");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("更多操作");
        // Only item id 5 is added here, and onContextItemSelected maps that id to removing the
        // song.
        menu.add(0, 5, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment, so only an attached, resumed
        // instance on the page in view handles them.
        if (!isAdded() || !isResumed() || !getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Returns false when the menu position is no longer inside the adapter; for example,
        // position 3 with only 3 songs.
        if (adapter.getCount() <= info.position) {
            return false;
        }
        Song selectSong = adapter.getItem(info.position);

        switch (item.getItemId()) {
            case 1:
                MediaActions.addToFavorites(selectSong, title, dataSource.category + "", dataSource.subCategory + "");
                break;
            case 9:
                RingtoneSetter.setRingtone(App.getApp(), selectSong, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                MediaActions.addToDownloadQueue(selectSong, title, dataSource.category + "", dataSource.subCategory + "");
                break;
            case 8:
                MediaActions.share(selectSong);
                break;
            case 5:
                // The list is rescanned only when the scanner reports that the song was actually
                // removed.
                if (LocalMusicScanner.getInstance().removeSong(selectSong.ringId)) {
                    refreshList();
                }
                break;
        }
        // The base implementation still runs after handling, and its result is what gets returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_song_option:
                // The tag is the row position that LocalSongAdapter sets on the icon, so an
                // untagged view opens no menu.
                if (v.getTag() != null) {
                    // The list view resolves the icon to its row, so the resulting menu info
                    // carries that row's position for onContextItemSelected.
                    v.showContextMenu();
                }
                break;
        }
    }

    /**
     * On a null or empty result the no-content view is shown and the adapter is told that its
     * items (the scanner's list) changed; noContentView is null until onCreateView has run.
     */
    private void refreshList() {
        // scanAll runs before getSongs so the list reflects a fresh scan and not the previous
        // result.
        LocalMusicScanner.getInstance().scanAll();
        List<Song> songs = LocalMusicScanner.getInstance().getSongs();
        if (songs == null || songs.size() == 0) {
            if (noContentView != null) {
                noContentView.setVisibility(View.VISIBLE);
            }
            adapter.refresh();
        } else {
            if (noContentView != null) {
                noContentView.setVisibility(View.GONE);
            }
            adapter.setItems(songs);
        }
    }

}
