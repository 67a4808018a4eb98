/*
 * Describes which list page to open, by request type, category, sub-category, id and extra text,
 * and maps a request to the fragment that shows it. Implements Serializable, and every field is an
 * enum, a String or an int.
 */
package com.melnodex.model;

import com.melnodex.ui.BookListFragment;
import com.melnodex.ui.CategoryListFragment;
import com.melnodex.ui.DownloadDetailFragment;
import com.melnodex.ui.FavoriteFragment;
import com.melnodex.ui.HistoryFragment;
import com.melnodex.ui.LocalFragment;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.util.log.Logger;

import java.io.Serializable;

public class RequestItem implements Serializable {

    public enum ListCategory {
        None,
        Recommend, Category, Search, Mine, Latest, Hottest, Soarest, Sex, SubCategory, Batch,
        HotSearch, UserSearch, Download, History, Favorite, Local, Playing,
        CatNetSong, CatElect, CatMC, CatChinese, CatCar, CatPop
    }

    public enum RequestType {
        SongList, Category, Download, BatchDownload, DownloadList, History, Local, Favorite, Playing,
    }

    public ListCategory category;
    public ListCategory subCategory;
    public int categoryId;
    public String extra;

    public RequestType type;

    /**
     * Only type is set here; category and subCategory stay null and categoryId stays zero.
     */
    public RequestItem(RequestType type) {
        this.type = type;
    }

    public RequestItem(RequestType type, ListCategory category, ListCategory subCategory, int categoryId, String extra) {
        this.type = type;
        this.category = category;
        this.subCategory = subCategory;
        this.categoryId = categoryId;
        this.extra = extra;
    }

    /**
     * Picks the fragment by item.type. Download ignores the item, while BatchDownload,
     * DownloadList and Playing reach the default branch, which logs the type and returns null. A
     * null item or a null type throws NullPointerException at the switch.
     */
    public static BaseFragment createFragment(RequestItem item) {
        BaseFragment fragment = null;
        switch (item.type) {
            case SongList:
                fragment = BookListFragment.newInstance(item);
                break;
            case Category:
                fragment = CategoryListFragment.newInstance(item);
                break;
            case Download:
                fragment = DownloadDetailFragment.newInstance();
                break;
            case History :
                fragment = HistoryFragment.newInstance(item);
                break;
            case Local:
                fragment = LocalFragment.newInstance(item);
                break;
            case Favorite:
                fragment = FavoriteFragment.newInstance(item);
                break;
            default:
                Logger.log("RequestItem", "无法实例化该类型：" + item.type);
        }
        return fragment;
    }
}
