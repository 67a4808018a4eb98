/*
 * Base for these fragments: it passes each user-visibility hint on to an overridable hook, and
 * offers an empty reset hook for subclasses.
 */
package com.melnodex.ui.fragment;

import android.support.v4.app.Fragment;

import com.melnodex.model.RequestItem;

public class BaseFragment extends Fragment {
    public String title = ""; // 用于记录fragment 的标题

    protected RequestItem dataSource;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs after super, so getUserVisibleHint already returns the new value inside the hook.
        onUserVisibleChanged(isVisibleToUser);
    }

    protected void onUserVisibleChanged(boolean userVisible) {

    }

    public void onReset() {

    }

}
