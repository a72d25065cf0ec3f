/*
 * Phone genre selector that shows one swipeable page per genre tab, with the tabs shown in the
 * host activity. It listens for device-change and device-unregistered local broadcasts between
 * onCreate and onDestroy. On start it limits updates to the visible page and its neighbours. It
 * locks paging and hides the tabs while a panel is open or there is at most one page.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.draratro.tvsideview.common.connection.ConnectionBroadcast;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.List;

public class GenreSelectorPhoneFragment extends GenreSelectorBaseFragment {

    static final String TAG = GenreSelectorPhoneFragment.class.getSimpleName();

    protected AlertDialog alertDialog;

    private final BroadcastReceiver receiver = new GenreSelectorPhoneReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.d(TAG, "onCreate called");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectionBroadcast.ACTION_DEVICE_CHANGED);
        intentFilter.addAction("com.draratro.tvsideview.connection.device.unregistered");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        // Registered here and unregistered in onDestroy, both through the inherited
        // broadcastManager, so the receiver lives as long as the fragment.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStart() {
        // fragmentを隠さない代わりにfragmentの更新を制御することにする。
        if (pagerAdapter != null) {
            // Runs before super.onStart(). With currentPosition 2, pages 1, 2 and 3 stay updatable
            // and all others are disabled; at position 0 only pages 0 and 1 qualify.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                TitleListBaseFragment fragment = (TitleListBaseFragment) pagerAdapter.getItem(i);
                if (fragment != null) {
                    // スワイプ移動で同時に1つ隣のFragmentまで表示されるのでそれを考慮する。
                    if (i == currentPosition - 1
                            || i == currentPosition
                            || i == currentPosition + 1) {
                        fragment.setUpdateEnabled(true);
                    } else {
                        fragment.setUpdateEnabled(false);
                    }
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.d(TAG, "onDestroy called");
        broadcastManager.unregisterReceiver(receiver);
    }
    
    @Override
    protected boolean usesPagingLayout() {
        return true;
    }

    @Override
    protected void createPages() {
        DevLog.d(TAG, "createPages called");
        // Tabs whose fragment is null get no page, so there can be fewer pages than tabs.
        List<GenreTab> genreTabs = genreTabManager.getGenreTabs();
        for (GenreTab tab : genreTabs) {
            TitleListBaseFragment fragment = genreTabManager.getFragment(tab);
            if (fragment != null) {
                addPage(fragment, getString(tab.getStringId()), tab.getType());
            }
        }
    }

    @Override
    protected void initViewPager() {
        DevLog.d(TAG, "initViewPager called");
        super.initViewPager();
        // With zero or one page the host's tabs are hidden; otherwise the pager is attached to
        // them. The activity must implement PagerTabHost or the cast throws.
        if (pagerAdapter.getCount() <= 1) {
            ((com.draratro.tvsideview.PagerTabHost) getActivity()).hideTabs();
        } else {
            ((com.draratro.tvsideview.PagerTabHost) getActivity()).setViewPager(viewPager);
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean isVisible, int caller) {
        if (getActivity() != null) {
            super.onPanelVisibilityChanged(isVisible, caller);
            // An open panel or a single page disables paging, routes pager touches to this
            // fragment and hides the tabs; closing the panel with several pages reverses all
            // three.
            if (isVisible || pagerAdapter.getCount() <= 1) {
                viewPager.setOnTouchListener(this);
                viewPager.setPagingEnabled(false);
                setTabVisibility(View.GONE);
            } else {
                viewPager.setOnTouchListener(null);
                viewPager.setPagingEnabled(true);
                setTabVisibility(View.VISIBLE);
            }
        }
    }
}
