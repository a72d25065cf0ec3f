package com.draratro.tvsideview.functions.watchnow.ui;

import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps fragments by tag and saves each removed fragment's state under its tag. A later page with
 * the same tag starts from that state.
 */
public abstract class ServicePagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    public FragmentTransaction transaction = null;
    public Fragment currentFragment = null;
    public PageSelectListener statusTracker;

    public final Map<String, Fragment.SavedState> savedStates = new HashMap<String, Fragment.SavedState>();

    public ServicePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public interface PageSelectListener {
        public void onPageSelected(int pos, Fragment page);
    }

    /**
     * Return a unique tag for the fragment to be instantiated in the page
     *
     * @param id the resource id of container for page
     * @param position the index of the page
     * @return tag for the fragment;
     */
    public abstract String getItemTag(int id, int position);

    /**
     * Return the fragment associated with the page to be instantiated. Here the adapter takes the
     * the ownership of the fragment
     *
     * @param position the index of the page
     * @return the fragment of the page
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(final View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // One transaction collects every attach, add and remove until finishUpdate commits it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        final String tag = getItemTag(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // An existing fragment with this tag is reattached as is, and saved state is applied only
        // to a newly created one.
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            final Fragment.SavedState savedState = savedStates.get(getItemTag(container.getId(), position));
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
            transaction.add(container.getId(), fragment, getItemTag(container.getId(), position));
        }
        // Every page but the current primary starts with its menu hidden. setPrimaryItem shows the
        // menu for the primary page.
        if (fragment != null && fragment != currentFragment) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final Fragment fragment = (Fragment) object;
        // State is captured before removal so a page recreated under the same tag can restore it.
        savedStates.put(getItemTag(container.getId(), position), fragmentManager.saveFragmentInstanceState(fragment));
        transaction.remove(fragment);
    }

    @Override
    public void finishUpdate(View container) {
        if (transaction != null) {
            // Runs at once and may run after the host saved its state. Clearing the field makes
            // the next update begin a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages without a created view never match.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // savedStates is not written out here, and restoreState reads nothing back, so saved page
        // states last only as long as this adapter.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        // The listener fires only when the primary fragment changes, not on repeated calls for the
        // same page.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentFragment = fragment;

            if (currentFragment != null && statusTracker != null) {
                statusTracker.onPageSelected(position, currentFragment);
            }
        }
    }
    /**
     * register a status tracker for the primary fragment of the view.
     * @param tracker
     */
    public void setStatusTracker(PageSelectListener tracker) {
        statusTracker = tracker;
    }
}
