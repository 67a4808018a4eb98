package com.melnodex.ui.fragment;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.util.log.Logger;

/**
 * Pager adapter that keeps each page's {@link Fragment} in the fragment manager,
 * attaching it when the page is shown and detaching it when the page is removed.
 */
public abstract class SimpleFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Created lazily, then shared by every add, attach and detach until finishUpdate clears it.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public SimpleFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeItemTag(container.getId(), itemId);
        // A fragment already stored under this tag is reused, so getItem runs only for pages that
        // have none yet.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Logger.debug("FragmentPagerAdapter", "Attaching item #" + itemId + ": f=" + fragment);
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            Logger.debug("FragmentPagerAdapter", "Adding item #" + itemId + ": f=" + fragment);
            mCurTransaction.add(container.getId(), fragment,
                    makeItemTag(container.getId(), itemId));
        }
        // Every page except the current primary item gets false for both flags; the primary item
        // gets setUserVisibleHint(true).
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        } else {
            fragment.setUserVisibleHint(true);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Logger.debug("FragmentPagerAdapter", "Detaching item #" + getItemId(position) + ": f="
                + object + " v=" + ((Fragment) object).getView());
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Moves both flags from the previous primary item to the new one. Repeating the call with
        // the same item does nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Does nothing if no call since the last one created a transaction.
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose getView() returns that exact view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null, and restoreState ignores its input, so this adapter keeps no
        // state of its own there.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return the identifier for the item at the given position.
     *
     * <p>The default implementation returns the given position.</p>
     *
     * @param position Position within this adapter
     * @return Identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    private String makeItemTag(int viewId, long id) {
        // Including the pager's view id keeps tags apart when two pagers share one manager, and
        // the same across a recreated host; item id 2 gives "android:switcher:<viewId>:2".
        // Overriding getItemId changes the tags, and with them which fragments are reused.
        return "android:switcher:" + viewId + ":" + id;
    }
}
