/*
 * Configures the discovery tab by filling the TabFragment fields items, titleText and
 * selectedIndex in the constructor. Each RequestHolder pairs a tab label with a SongList
 * RequestItem under the Recommend category. The entries differ only in subcategory, numeric id and
 * short name. The right title-bar button opens the skin popup anchored to the activity's title
 * bar.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.View;

import com.melnodex.dj.MainActivity;
import com.melnodex.model.RequestItem;
import com.melnodex.model.RequestItem.ListCategory;
import com.melnodex.model.RequestItem.RequestType;
import com.melnodex.ui.fragment.TabFragment;
import com.melnodex.util.AppConstants;

public class DiscoverFragment extends TabFragment {

    public DiscoverFragment() {
        // Every entry shares RequestType.SongList and the Recommend parent category, so the tabs
        // here differ only in which subcategory list they request.
        items = new RequestHolder[] {
                new RequestHolder("最热", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.Hottest, -1, "热门")),
                new RequestHolder("推荐", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.Recommend, -2, "推荐")),
                new RequestHolder("串烧", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.CatElect, 4, "串烧")),
                new RequestHolder("中文", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.CatChinese, 1, "中文")),
                new RequestHolder("国外", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.CatMC, 5, "国外")),
                new RequestHolder("电音", new RequestItem(RequestType.SongList,
                        ListCategory.Recommend, ListCategory.CatPop, 11, "电音")),
        };
        titleText = AppConstants.APP_NAME;
        // Setting 0 picks the first holder in items.
        selectedIndex = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    /**
     * Left empty, so this tab changes nothing about the right button, unlike MineFragment, which
     * shows a settings icon there.
     */
    @Override
    protected void onRightButtonSetup() {
    }

    @Override
    protected void onRightButtonClick() {
        // The anchor comes from the MainActivity shared instance, so the popup is placed under the
        // activity's title bar rather than any view of this fragment.
        View view = MainActivity.getInstance().getTitleBar();
        SkinPopupWindow.getInstance().showAt(view);
    }

}
