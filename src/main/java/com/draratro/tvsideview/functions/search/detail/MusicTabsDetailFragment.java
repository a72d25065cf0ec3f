/*
 * Music variant of the tabbed video detail screen: it zeroes savedPosition before the parent
 * builds the view and supplies a MusicDetailPagerAdapter in place of the parent's pager adapter.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MusicTabsDetailFragment extends VideoTabsDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedPosition = 0;
        View rootLayout = super.onCreateView(inflater, container, savedInstanceState);
        return rootLayout;
    }

    @Override
    protected PagerAdapter createPagerAdapter3() {
        // Created once and reused on later calls.
        if (pagerAdapter == null) {
            pagerAdapter = new MusicDetailPagerAdapter(
                    getChildFragmentManager(), fragmentActivity, getArguments());
        }
        return pagerAdapter;
    }
}
