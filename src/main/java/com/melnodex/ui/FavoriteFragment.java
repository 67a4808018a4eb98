/*
 * Lists the songs from MusicLibrary and lets the user play them, delete them or queue them for
 * download. The request given to newInstance() is read back in onCreate() into dataSource, whose
 * category and subCategory go into play and download reports. loadFavorites() refills the adapter
 * on every resume and each time the page becomes visible, and it toggles the empty-state view.
 * Long-press menus are built in onCreateContextMenu() and acted on in onContextItemSelected(),
 * which ignores the choice unless this page is the one in view.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.request.AppConfig;
import com.melnodex.model.RequestItem;
import com.melnodex.model.Song;
import com.melnodex.music.MusicLibrary;
import com.melnodex.download.DownloadManager;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.action.MediaActions;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private View noContentView;
    private TextView emptyText;

    private PlaylistAdapter adapter;

    /**
     * The request is stored under "request", and onCreate() reads it back with the same key.
     */
    public static FavoriteFragment newInstance(RequestItem request) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("request", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = (RequestItem) getArguments().getSerializable("request");
        // The adapter is created here rather than in onCreateView(), so loadFavorites() and the
        // click handlers always have one.
        adapter = new PlaylistAdapter(getActivity());
        adapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container,
                false);
        listView = (ListView) view.findViewById(R.id.data_view);
        listView.setAdapter(adapter);
        // Registering the list makes a long press call onCreateContextMenu() with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        noContentView = view.findViewById(R.id.state_no_content);
        emptyText = (TextView) view.findViewById(R.id.tv_tips_nocontent);
        emptyText.setText(AppConstants.TIP_FAVORITE_NONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows changes made to MusicLibrary while the fragment was paused.
        loadFavorites();
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            loadFavorites();
        }
    }

    // 点击播放
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Song target = adapter.getItem(position);
        if (target != null) {
            List<Song> songList = adapter.getItems();
            // The whole current list goes to the player, starting at the tapped song, and
            // adapter.refresh() then redraws the rows.
            if (songList != null && songList.size() > 0) {
                DownloadServiceProxy.getInstance().playList(songList,
                        target.ringId);
                adapter.refresh();
            } else {
                Logger.warn("FavoriteFragment", "Empty list");
            }
            // The play source and report are recorded even when the list was empty and nothing was
            // played.
            AppConfig.CUR_SRC = title;
            AnalyticsHelper.reportPlay(target.ringId, title, "" + dataSource.category, "" + dataSource.subCategory);
        }
    }

    // 长按列表项时
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the pressed row, and its ringId decides which download entry is
        // offered.
        final Song target = adapter.getItem(info.position);
        menu.setHeaderTitle("更多操作");
        menu.add(0, 5, 0, "删除");
        // Menu ids: 5 deletes, 1 downloads, 6 only labels an existing download and falls to
        // default in onContextItemSelected().
        if (DownloadManager.getInstance().hasTask(target.ringId)) {
            menu.add(0, 6, 0, "已下载");
        } else {
            // fileSize / 1024L is integer division into whole kilobytes; for example, 3,500,000
            // bytes shows as 3417K.
            menu.add(0, 1, 0,
                    "下载(" + target.fileSize / 1024L + "K)");
        }

    }

    // 判断选中的是哪项操作，并做处理
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false unless isAdded() and isResumed() hold and this page is the one in view
        // (every resumed page is offered the choice).
        boolean isOptionSelected = isAdded() && isResumed() && getUserVisibleHint();
        if (!isOptionSelected) {
            return false;
        }

        // 取出选中的项来进行操作
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // A position at or past the end of the list is rejected, for example when the list shrank
        // while the menu was open.
        if (adapter.getCount() <= info.position) {
            return false;
        }
        final Song target = adapter.getItem(info.position);
        switch (item.getItemId()) {
        case 1:
            MediaActions.addToDownloadQueue(target, title, "" + dataSource.category, "" + dataSource.subCategory);
            break;
        case 5:
            // The list is reloaded only when removeSong() reports that the song was removed.
            if (MusicLibrary.getInstance().removeSong(target.ringId)) {
                loadFavorites();
            }
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Row option buttons open the same context menu, but only when the button carries a tag.
        case R.id.list_book_option:
            if (v.getTag() != null) {
                v.showContextMenu();
            }
            break;

        // The reload button rereads MusicLibrary, as onResume() does.
        case R.id.btn_reload:
            loadFavorites();
            break;

        default:
            break;
        }
    }

    /**
     * A null or empty result shows the empty-state view and gives the adapter an empty list, never
     * null. noContentView is null-checked because it exists only after onCreateView() has run.
     */
    private void loadFavorites() {
        List<Song> result = MusicLibrary.getInstance().getSongs();
        if (result ==null || result.size() == 0) {
            if (noContentView != null) {
                noContentView.setVisibility(View.VISIBLE);
            }
            adapter.setItems(new ArrayList<Song>());
        } else {
            if (noContentView != null) {
                noContentView.setVisibility(View.GONE);
            }
            adapter.setItems(result);
        }
    }

}
