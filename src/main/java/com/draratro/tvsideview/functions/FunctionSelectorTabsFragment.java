/*
 * A base fragment that shows one child fragment at a time, picked from a tab list that subclasses
 * build in createTabs. The list is built in onViewCreatedTabs. onStart then registers a tab-change
 * listener and a fragment switcher with the LauncherActivity, and puts the tab at currentIndex
 * into this fragment's own container. So onStart and dispatchChildEvent both need the list built
 * first. currentIndex survives recreation through the saved-instance bundle. Child events and view
 * release are passed on only to tabs whose fragment is a FunctionFragment.
 */
package com.draratro.tvsideview.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.ui.TabChangeListener;

import java.util.List;

public abstract class FunctionSelectorTabsFragment extends FunctionFragment {

    private static final String currentContentIndexKey = "KEY_CURRENT_CONTENT_INDEX";

    private static final String logTag = FunctionSelectorTabsFragment.class.getSimpleName();

    List<FunctionTab> tabs;

    /**
     * Index into tabs of the child being shown. It starts at 0, is restored in onCreate and saved
     * in onSaveInstanceState.
     */
    int currentIndex;

    private final TabChangeListener tabChangeListener = new SelectorTabChangeListener(this);

    protected abstract List<FunctionTab> createTabs();

    @Override
    protected int getTabCount() {
    	return 1;
    }

    @Override
    protected int getInitialTabIndex() {
        return -1;
    }

    @Override
    protected void dispatchChildEvent(int child, int event) {
        // Throws if tabs has not been built yet or if currentIndex is outside the list.
        Fragment fragment = tabs.get(currentIndex).fragment;
        if (fragment instanceof FunctionFragment) {
            FunctionFragment fragment2 = (FunctionFragment) fragment;
            fragment2.dispatchChildEvent(child, event);
        }
    }

    @Override
    protected void onViewCreatedTabs(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedTabs(rootView, savedInstanceState);
        Logger.verbose(logTag, "onInitialCreateView");

        tabs = createTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to the first tab when the bundle lacks the key.
            currentIndex = savedInstanceState.getInt(currentContentIndexKey, 0);
        }
    }

    @Override
    public void onStart() {
        Logger.verbose(logTag, "onStart");
        super.onStart();

        LauncherActivity parent = (LauncherActivity)getActivity();
        parent.setTabSelector(tabChangeListener, new SelectorFragmentSwitcher(this, getActivity().getSupportFragmentManager(), getId()));

        // getId() is the container this fragment sits in, so the selected child takes this
        // fragment's place. Committing with state loss allowed avoids an exception if the
        // activity's state is already saved.
        getActivity().getSupportFragmentManager().beginTransaction().replace(getId(), tabs.get(currentIndex).fragment).commitAllowingStateLoss();
    }

    @Override
    protected void releaseTabViews(View rootView) {
        Logger.debug(logTag, "onFinalDestroyView");
        super.releaseTabViews(rootView);

        if (tabs != null) {
            for (FunctionTab config : tabs) {
                if (config.fragment instanceof FunctionFragment) {
                    FunctionFragment child = (FunctionFragment) config.fragment;
                    // Children are released with a null root view, since their views are not
                    // handed over here.
                    child.releaseTabViews(null);
                }
            }
        }

        // Dropping the list means createTabs builds fresh tabs the next time views are created.
        tabs = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.verbose(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt(currentContentIndexKey, currentIndex);
    }

}
