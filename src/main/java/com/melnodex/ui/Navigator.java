/*
 * Static helpers that change pages through fragment transactions. Inside a tab, they replace a
 * container in the given fragment's child fragment manager, while showMainFragment() replaces
 * main_layout in MainActivity's own manager. Each transaction is added to the back stack.
 * popBackStack() pops the top entry of the current tab's child stack for tabs 1 to 3 and then
 * calls onReset() on that tab fragment.
 */
package com.melnodex.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.request.AppConfig;
import com.melnodex.model.CategoryItem;
import com.melnodex.model.RequestItem;
import com.melnodex.model.RequestItem.ListCategory;
import com.melnodex.model.RequestItem.RequestType;
import com.melnodex.dj.MainActivity;
import com.melnodex.ui.fragment.BaseFragment;
import com.shoujiduoduo.djhihi.R;

public class Navigator {
    
    public static void showSongLists(BaseFragment fragment, CategoryItem bean) {

        // Three tabs over the same category, one each for Latest, Soarest and Hottest, all built
        // from bean's id and name.
        RequestHolder[] holders = new RequestHolder[] { 
                new RequestHolder("最新", new RequestItem(RequestType.SongList,
                        ListCategory.Category, ListCategory.Latest, bean.categoryId, bean.categoryName)),
                new RequestHolder("飙升", new RequestItem(RequestType.SongList,
                        ListCategory.Category, ListCategory.Soarest, bean.categoryId, bean.categoryName)),
                new RequestHolder("最热", new RequestItem(RequestType.SongList,
                        ListCategory.Category, ListCategory.Hottest, bean.categoryId, bean.categoryName))
        };

        replaceFragment(fragment, R.id.page_place_holder,
                RequestListFragment.newInstance(bean.categoryName, holders, 1));
    }

    public static void showSearch(BaseFragment fragment, String key, ListCategory mode) {
        SearchResultFragment search = SearchResultFragment.newInstance(new RequestItem(RequestType.SongList,
                ListCategory.Search, mode, 0, key));
        // 为了保证不多次添加SearchResultFragment，先把当前栈顶的弹出
        FragmentManager fm = fragment.getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0 && search != null) {
            if (count > 0) {
                // POP_BACK_STACK_INCLUSIVE with the top entry's id removes just that entry,
                // whatever page it holds, before the search is added. For example, two searches in
                // a row leave one search entry on the stack.
                fm.popBackStack(fm.getBackStackEntryAt(count - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sub_content_layout, search);
        ft.addToBackStack(null);
        ft.commit();
    }

    public static void showSettings(BaseFragment fragment) {
        replaceFragment(fragment, R.id.page_place_holder,
                new SettingsFragment());
    }
    
    public static void showAboutUs() {
       showMainFragment(new AboutUsFragment());
    }
    
    public static void showMainFragment(BaseFragment newFragment) {
      // This relies on MainActivity.getInstance() returning the running activity, since its own
      // fragment manager is used here instead of a child manager.
      FragmentTransaction ft = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.main_layout, newFragment);
      ft.addToBackStack(null);
      ft.commit();
    }
    
    /**
     * The transaction goes to the child manager of fragment, so id must name a container inside
     * that fragment's view.
     */
    public static void replaceFragment(BaseFragment fragment, int id, BaseFragment target) {
        FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
        ft.replace(id, target);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Returns true only after it has popped an entry. It returns false when the current tab
     * fragment is null, its child stack is empty, or AppConfig.CurTabIdx is not 1, 2 or 3.
     */
    public static boolean popBackStack() {
        BaseFragment fragment = MainActivity.getInstance().getFragment(AppConfig.CurTabIdx);
        if (fragment == null) {
            return false;
        }
        FragmentManager fm = fragment.getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0 && (AppConfig.CurTabIdx == 1 
                || AppConfig.CurTabIdx == 2
                || AppConfig.CurTabIdx == 3)) {
            fm.popBackStack(fm.getBackStackEntryAt(count - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // onReset() runs after the pop so the tab fragment can restore its own state once the
            // child page is gone.
            fragment.onReset();
            return true;
        }
        return false;
    }
}
