/*
 * Hosts the app's main screen and wires it to the player. onCreate looks up the views, connects
 * DDService, sets up the four tab fragments and the mini-playlist popup, and registers a player
 * listener with EventCenter and a preference listener for the skin. It then loads an ad and
 * requests the online config. Button clicks and playlist taps go to DownloadServiceProxy. The
 * player reports back through PlayBarListener, which EventCenter calls on the main thread, so
 * views are updated there. The current tab index lives in AppConfig.CurTabIdx and is shared by
 * initTabs, showTab and markTab.
 */
package com.melnodex.dj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.callback.PlayProgressListener;
import com.melnodex.callback.impl.EmptyPlayProgressListener;
import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.media.MediaBtnReceiver;
import com.melnodex.media.PlayerController;
import com.melnodex.media.PlayerError;
import com.melnodex.media.PlayerState;
import com.melnodex.media.Playlist;
import com.melnodex.model.Song;
import com.melnodex.request.AppConfig;
import com.melnodex.service.DDService;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.CategoryListFragment;
import com.melnodex.ui.DiscoverFragment;
import com.melnodex.ui.HotSearchFragment;
import com.melnodex.ui.MineFragment;
import com.melnodex.ui.MiniPlaylistAdapter;
import com.melnodex.ui.Navigator;
import com.melnodex.ui.PopupWindowHelper;
import com.melnodex.ui.SkinPopupWindow;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.ui.fragment.DensityUtil;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.DeviceUtils;
import com.melnodex.util.Dialogs;
import com.melnodex.util.FileUtils;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.ToastUtil;
import com.qq.e.ads.AdView;
import com.shoujiduoduo.djhihi.R;
import com.umeng.a.a.OnlineConfig;

/**
 * The main screen: four tabs, the play bar with its mini playlist, the ad banner and the skin.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static and created when the class loads, so every instance of the screen shares this one
     * receiver.
     */
    public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();
    /**
     * Holds the most recently created screen; getInstance returns null only before the first
     * onCreate.
     */
    private static MainActivity instance;

    /**
     * The order matters: index i here, in fragments and in tabViews, and the fragment tag "tab"+i
     * all refer to the same tab, and AppConfig.CurTabIdx indexes into all of them.
     */
    private static final int[] TAB_IDS = {R.id.tab_discover, R.id.tab_category, R.id.tab_search, R.id.tab_mine};
    private final BaseFragment[] fragments = new BaseFragment[TAB_IDS.length];
    private final TextView[] tabViews = new TextView[TAB_IDS.length];

    private View rootView;
    private View titleBar;
    private TextView playTitle;
    private TextView playArtist;
    private TextView playProgress;
    private SeekBar playSeek;
    private Button playButton;
    private PopupWindowHelper playlistPopup;
    private MiniPlaylistAdapter playlistAdapter;

    /**
     * Kept in a field so onDestroy removes the very instance that onCreate added.
     */
    private final PlayProgressListener playBarListener = new PlayBarListener();
    private final SharedPreferences.OnSharedPreferenceChangeListener skinListener = new SkinListener();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the rest of setup, so code reached from here that calls getInstance already
        // sees this screen.
        instance = this;
        setContentView(R.layout.activity_main);
        DeviceUtils.initialize(this);
        DDService.connect();

        // The views must be found before refreshPlayBar and the listeners below touch them.
        rootView = findViewById(R.id.main_root);
        titleBar = findViewById(R.id.title_bar);
        playTitle = (TextView) findViewById(R.id.play_title);
        playArtist = (TextView) findViewById(R.id.play_artist);
        playProgress = (TextView) findViewById(R.id.play_progress);
        playButton = (Button) findViewById(R.id.btn_play);
        playSeek = (SeekBar) findViewById(R.id.play_seek);
        playSeek.setOnSeekBarChangeListener(this);
        // A screen made while a song plays (the notification's tap, a recreation) shows it at once.
        refreshPlayBar(PlayerController.getInstance().isPlaying());
        for (int id : new int[]{R.id.btn_play, R.id.btn_next, R.id.btn_prev, R.id.btn_playlist}) {
            findViewById(id).setOnClickListener(this);
        }
        // Shows the tab that AppConfig.CurTabIdx names; the field is static, so it keeps the last
        // choice while the process lives.
        initTabs();
        initPlaylistPopup();

        // Registered only after the views exist. Delivery happens on the main thread, so
        // PlayBarListener may touch views directly.
        EventCenter.getInstance().addListener(EventType.OBSERVER_PLAYER, playBarListener);
        PrefsHelper.registerOnChangeListener(skinListener);
        // Applied once here; later changes arrive through skinListener.
        applySkin();

        AdView adView = new AdView(this);
        adView.setAdListener(new GdtAdListener(this));
        ((ViewGroup) findViewById(R.id.ad_container)).addView(adView);
        adView.fetchAd();
        OnlineConfig.update(this, new MainActivityCallback(this));
    }

    /**
     * Adds the four tab pages, or takes those restored with a recreated screen, showing only the current one.
     */
    private void initTabs() {
        // All four pages are built on every call, but each one is used only when no fragment with
        // its tag was restored.
        BaseFragment[] made = {new DiscoverFragment(), new CategoryListFragment(), new HotSearchFragment(),
                new MineFragment()};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = (TextView) findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(this);
            // After a recreation the fragment manager brings back the tagged fragments, so reusing
            // them avoids adding a second copy of each tab.
            fragments[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = made[i];
                ft.add(R.id.tab_container, fragments[i], "tab" + i);
            }
            // Every tab except the one at AppConfig.CurTabIdx is hidden, whether it is new or
            // restored.
            if (i != AppConfig.CurTabIdx) {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        markTab(AppConfig.CurTabIdx);
    }

    private void initPlaylistPopup() {
        View content = getLayoutInflater().inflate(R.layout.popwindow_playlist, null);
        ListView list = (ListView) content.findViewById(R.id.lv_mini_playlist);
        playlistAdapter = new MiniPlaylistAdapter(this);
        list.setAdapter(playlistAdapter);
        list.setOnItemClickListener(this);
        // The popup's height is 300 dp converted to pixels.
        playlistPopup = new PopupWindowHelper(this, content, DensityUtil.dpToPx(300));
    }

    public BaseFragment getFragment(int index) {
        // An out-of-range index gives null instead of throwing; with four tabs, getFragment(4) is
        // null.
        return index >= 0 && index < fragments.length ? fragments[index] : null;
    }

    public View getTitleBar() {
        return titleBar;
    }

    /**
     * Hides the current tab and shows the one at index.
     */
    public void showTab(int index) {
        // Choosing the tab already shown commits nothing.
        if (index == AppConfig.CurTabIdx) {
            return;
        }
        // The old tab is hidden before CurTabIdx is updated below; swapping these steps would hide
        // the new tab instead.
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[AppConfig.CurTabIdx]).show(fragments[index]).commit();
        AppConfig.CurTabIdx = index;
        markTab(index);
    }

    private void markTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            // Every label is recolored, so the previously chosen tab returns to normal without
            // being tracked.
            tabViews[i].setTextColor(getResources().getColor(
                    i == index ? R.color.tab_select_color : R.color.tab_normal_color));
        }
    }

    @Override
    public void onClick(View v) {
        // Fetched on each click. Before the service is up this proxy has no controller, so these
        // buttons do nothing.
        DownloadServiceProxy player = DownloadServiceProxy.getInstance();
        int id = v.getId();
        if (id == R.id.btn_play) {
            player.togglePlay();
        } else if (id == R.id.btn_next) {
            player.playNext();
        } else if (id == R.id.btn_prev) {
            player.playPrevious();
        } else if (id == R.id.btn_playlist) {
            Playlist playlist = PlayerController.getInstance().getPlaylist();
            // With no playlist yet, the playlist button does nothing.
            if (playlist != null) {
                // The adapter is refilled each time the popup opens, so it shows the list as of
                // this tap.
                playlistAdapter.setItems(playlist.getTracks());
                playlistPopup.showAbove(findViewById(R.id.play_bar));
            }
        } else {
            // Any other view is matched against the tab ids; apart from the buttons above, only
            // the tab labels have this click listener.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (id == TAB_IDS[i]) {
                    showTab(i);
                }
            }
        }
    }

    /**
     * A row of the mini playlist plays that song of the current list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays from the adapter's own items, which were set when the popup opened, so position
        // matches the row that was tapped.
        DownloadServiceProxy.getInstance().play(playlistAdapter.getItems(), position);
        playlistAdapter.refresh();
    }

    /**
     * Letting go of the play bar's seek bar moves the song there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's max and progress were set in onProgress from the player's values, so this
        // hands back a position in the player's unit, which seekTo takes as milliseconds.
        DownloadServiceProxy.getInstance().seekTo(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Back closes a page opened over the screen, then a tab's sub-page, else asks to exit.
     */
    @Override
    public void onBackPressed() {
        // The default handling pops entries from the activity's own fragment back stack first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!Navigator.popBackStack()) {
            Dialogs.showConfirm(this, "确定退出" + AppConstants.APP_NAME + "吗？", new ExitCallback(this));
        }
    }

    /**
     * The online config arrived: offer the update it announces, if newer than this build.
     */
    void onConfigUpdated() {
        // A missing key gives "0", so no dialog appears; a value that is not a number makes
        // parseInt throw NumberFormatException.
        int latest = Integer.parseInt(AnalyticsHelper.getConfigValueOrDefault("LatestVersionCode", "0"));
        // With this build at 41 and LatestVersionCode at 42 the dialog is shown; at 42 and 42 it
        // is not.
        if (BuildInfo.VERSION_CODE < latest) {
            Dialogs.showConfirm(this, "新版本发布啦，是否前往应用市场更新？", new DialogCallback(this));
        }
    }

    void onDialogConfirmed() {
        try {
            // The market: URI asks any installed store app to open this package's page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            // Reached when nothing on the device handles the market: link, so the user sees a
            // toast instead of a crash.
            ToastUtil.showToast("未在您的手机上发现可用的应用商店");
        }
    }

    /**
     * Shows the saved skin's image as the screen's background; skin 0 is the built-in plain one.
     */
    private void applySkin() {
        // Falls back to 0, the plain skin, when no skin was saved.
        int skinId = PrefsHelper.getInt(AppConstants.SP_CUR_SKIN, 0);
        String file = SkinPopupWindow.buildSkinFileName(skinId);
        // A chosen skin whose image file is missing also falls back to the plain background.
        if (skinId != 0 && FileUtils.fileExists(file)) {
            rootView.setBackground(new BitmapDrawable(getResources(), file));
        } else {
            // Opaque white, written as ARGB.
            rootView.setBackgroundColor(0xFFFFFFFF);
        }
    }

    /**
     * The tip the user is shown for a player error.
     */
    private static String errorTip(PlayerError error) {
        // Several network and download failures share one tip; any other error shows the
        // unknown-error tip followed by the error's text.
        switch (error) {
            case File_NotFound:
                return AppConstants.TIP_FILE_NOT_FOUND;
            case FileType_NotSupported:
                return AppConstants.TIP_NOT_SUPPORT;
            case SD_Error:
                return AppConstants.TIP_NO_SDCARD_PLAY;
            case Not_Enough_Space:
                return AppConstants.TIP_NO_SPACE;
            case NETWORK_UNAVAILABLE:
            case UNKOWN_FILE_LENGTH:
            case PROTOCOL_ERROR:
            case OPEN_CONNECTION_ERROR:
            case DOWNLOAD_WEB_ERROR:
            case DOWNLOAD_IO_ERROR:
            case GET_NETSTREAM_ERROR:
                return AppConstants.TIP_CHECK_NETWORK;
            default:
                return AppConstants.TIP_UNKNOWN_ERROR + error;
        }
    }

    private void refreshPlayBar(boolean playing) {
        // Both labels are blank when there is no playlist yet; the play/pause label depends only
        // on the playing argument.
        Playlist playlist = PlayerController.getInstance().getPlaylist();
        playTitle.setText(playlist == null ? "" : playlist.getCurrentTitle());
        playArtist.setText(playlist == null ? "" : playlist.getCurrentArtist());
        playButton.setText(playing ? "暂停" : "播放");
    }

    @Override
    protected void onDestroy() {
        EventCenter.getInstance().removeListener(EventType.OBSERVER_PLAYER, playBarListener);
        super.onDestroy();
    }

    private class PlayBarListener extends EmptyPlayProgressListener {
        @Override
        public void onStateChanged(PlayerState oldState, PlayerState newState) {
            // Any state other than PLAYING shows the play label.
            refreshPlayBar(newState == PlayerState.PLAYING);
        }

        @Override
        public void onProgress(long progress, long duration) {
            // Both values are divided by 1000 before formatting; for example 65000 becomes 65.
            playProgress.setText(Song.formatDuration(progress / 1000) + "/" + Song.formatDuration(duration / 1000));
            // The thumb stays under a dragging finger.
            if (!playSeek.isPressed()) {
                // Max is set before progress so that a progress beyond the old max is not clamped
                // to it.
                playSeek.setMax((int) duration);
                playSeek.setProgress((int) progress);
            }
        }

        @Override
        public void onError(PlayerError error) {
            // An error resets the play button as well as showing a tip.
            refreshPlayBar(false);
            ToastUtil.showToast(errorTip(error));
        }
    }

    private class SkinListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes to other preferences are ignored.
            if (AppConstants.SP_CUR_SKIN.equals(key)) {
                applySkin();
            }
        }
    }
}
