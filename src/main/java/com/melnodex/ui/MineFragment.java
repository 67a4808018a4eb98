/*
 * Fills TabFragment's items, titleText and selectedIndex with four holders, all under the Mine
 * category, each pairing a tab label with a RequestItem. Each holder's request type selects a
 * different kind of list. The title bar's right button is made visible with a settings icon and
 * opens settings through Navigator.
 */
package com.melnodex.ui;

import android.view.View;

import com.melnodex.ui.fragment.TabFragment;
import com.melnodex.model.RequestItem;
import com.melnodex.model.RequestItem.ListCategory;
import com.melnodex.model.RequestItem.RequestType;
import com.shoujiduoduo.djhihi.R;

/**
 * Mine tab: recently played history, download management, favourites and local music.
 */
public class MineFragment extends TabFragment {

    public MineFragment() {
        // Unlike DiscoverFragment's SongList entries, each request here has its own RequestType,
        // so each tab asks for a different kind of list rather than a different subcategory.
        items = new RequestHolder[] {
                new RequestHolder("最近播放", new RequestItem(RequestType.History,
                        ListCategory.Mine, ListCategory.History, 12, "历史")),
                new RequestHolder("下载管理", new RequestItem(RequestType.Download,
                        ListCategory.Mine, ListCategory.Download, 13, "下载")),
                new RequestHolder("我的收藏", new RequestItem(RequestType.Favorite,
                        ListCategory.Mine, ListCategory.Favorite, 14, "收藏")),
                new RequestHolder("本地音乐", new RequestItem(RequestType.Local,
                        ListCategory.Mine, ListCategory.Local, 15, "本地")) };
        titleText = "我的";
        // Setting 0 opens the tab on the first holder in items.
        selectedIndex = 0;
    }

    @Override
    protected void onRightButtonClick() {
        Navigator.showSettings(this);
    }

    /**
     * The right button is shown with the settings icon; tapping it calls Navigator.showSettings.
     */
    @Override
    protected void onRightButtonSetup() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.settings);
    }

}
