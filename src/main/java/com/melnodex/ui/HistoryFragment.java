/*
 * Lists the songs from MusicCatalog and offers play, download, share, set-as-ringtone, delete and
 * delete-all actions. The request given to newInstance() is stored under "request" and read back
 * in onCreate() into dataSource, whose category and subCategory go into play and download reports.
 * loadHistory() refills the adapter on every resume and each time the page becomes visible,
 * showing the empty-state view when there are no songs. The long-press menu is built in
 * onCreateContextMenu() and its ids are acted on in onContextItemSelected().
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

import com.melnodex.request.AppConfig;
import com.melnodex.model.RequestItem;
import com.melnodex.model.Song;
import com.melnodex.music.MusicCatalog;
import com.melnodex.dj.App;
import com.melnodex.download.DownloadManager;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.action.MediaActions;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.RingtoneSetter;
import com.melnodex.util.StorageUtil;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private View noContentView;
    private TextView emptyText;

    private PlaylistAdapter adapter;

    public static HistoryFragment newInstance(RequestItem request) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("request", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = (RequestItem) getArguments().getSerializable("request");
        // The adapter is created here rather than in onCreateView(), so loadHistory() always has
        // one, even before the view exists.
        adapter = new PlaylistAdapter(getActivity());
        adapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        listView = (ListView) view.findViewById(R.id.data_view);
        listView.setAdapter(adapter);
        // Registering the list makes a long press call onCreateContextMenu() with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        noContentView = view.findViewById(R.id.state_no_content);
        emptyText = (TextView) view.findViewById(R.id.tv_tips_nocontent);
        emptyText.setText(AppConstants.TIP_HISTORY_NONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows songs added to MusicCatalog while the fragment was paused.
        loadHistory();
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            loadHistory();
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
                Logger.warn("HistoryFragment", "Empty list");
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
        menu.setHeaderTitle("更多操作");
        menu.add(0, 5, 0, "删除");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final Song target = adapter.getItem(info.position);
        // Only a song with a positive ringId gets the download, share and ringtone entries. Any
        // other song can only be deleted or cleared with the rest.
        if (target.ringId > 0) {
            if (DownloadManager.getInstance().hasTask(target.ringId)) {
                menu.add(0, 6, 0, "已下载");
                // Only a downloaded song with a duration under 120 gets the set-as-ringtone entry,
                // id 9.
                if (target.duration < 120) {
                    menu.add(0, 9, 0, "设为铃声");
                }
            } else {
                // A song that is not yet downloaded gets the download entry, id 1, labelled with
                // fileSize as formatted by StorageUtil.formatSizeMb().
                menu.add(
                        0,
                        1,
                        0,
                        "下载("
                                + StorageUtil
                                        .formatSizeMb(target.fileSize) + ")");
            }
            menu.add(0, 8, 0, "分享");
        }
        // Id 4 is handled in onContextItemSelected() by reloading only when MusicCatalog.clearRecent() is true.
        menu.add(0, 4, 0, "删除全部");
    }

    // 判断选中的是哪项操作，并做处理
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every resumed page is offered the choice; only the page in view acts on it.
        boolean isOptionSelected = isAdded() && isResumed() && getUserVisibleHint();
        // Every resumed page is offered the choice, so returning false here leaves it to the page
        // in view.
        if (!isOptionSelected) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // A position at or past the end of the list is rejected, for example when the list shrank
        // while the menu was open.
        if (adapter.getCount() <= info.position) {
            return false;
        }
        final Song target = adapter.getItem(info.position);
        // Ids 1, 4, 5, 8 and 9 are the entries that onCreateContextMenu() can add. Id 6 only
        // labels a downloaded song and falls to default.
        switch (item.getItemId()) {
        case 1:
            MediaActions.addToDownloadQueue(target, title, "" + dataSource.category, "" + dataSource.subCategory);
            break;
        case 2:
            MediaActions.addToFavorites(target, title, "" + dataSource.category, "" + dataSource.subCategory);
            break;
        case 8:
            MediaActions.share(target);
            break;
        case 5:
            // The list is reloaded only when removeSong() reports that the song was removed.
            if (MusicCatalog.getInstance().removeSong(target.ringId)) {
                loadHistory();
            }
            break;
        case 4:
            if (MusicCatalog.getInstance().clearRecent()) {
                loadHistory();
            }
            break;
        case 9:
            // The application context from App.getApp() is passed instead of the activity, and the
            // type is the phone ringtone.
            RingtoneSetter.setRingtone(App.getApp(), target, RingtoneManager.TYPE_RINGTONE);
            break;
        default:
            break;
        }
        // Returns whatever super.onContextItemSelected(item) returns, after the selected action has run.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.list_book_option:
            if (v.getTag() != null) {
                v.showContextMenu();
            }
            break;
        default:
            break;
        }
    }

    /**
     * A null or empty result shows the empty-state view and gives the adapter an empty list, never
     * null. noContentView is null-checked because it exists only after onCreateView() has run.
     */
    private void loadHistory() {
        List<Song> result = MusicCatalog.getInstance().getSongs();
        if (result == null || result.size() == 0) {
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
