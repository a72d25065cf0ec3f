/*
 * Hosts the tabbed pages for one recognized track. onCreateView clears the action bar, shows the
 * loading state and asks RelatedRequester for the "detail_id" argument with a TrackIdTabsCallback.
 * bindDetail then stores the track, titles the action bar, builds the pager adapter with the
 * artist name added to the arguments, and selects the current tab. onResume reapplies the action
 * bar once a track is stored, and onDestroy cancels a request still pending.
 */
package com.draratro.tvsideview.functions.trackid;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.draratro.tvsideview.common.service.core.metadata.request.params.GenreType;
import com.draratro.tvsideview.common.service.music.track.AlbumEntry;
import com.draratro.tvsideview.common.service.music.track.ArtistRef;
import com.draratro.tvsideview.common.service.music.track.RelatedRequester;
import com.draratro.tvsideview.common.service.music.track.TrackDetail;
import com.draratro.tvsideview.common.service.music.track.TrackDetailCallback;
import com.draratro.tvsideview.functions.search.detail.TabsPagerAdapter;
import com.draratro.tvsideview.functions.search.detail.VideoTabsDetailFragment;

import java.util.List;

public class TrackIdTabsFragment extends VideoTabsDetailFragment {
    /**
     * Null until bindDetail accepts a result; onResume restores the action bar only once it is
     * set.
     */
    private TrackDetail detail;

    RelatedRequester loader;

    /**
     * Held together with loader so onDestroy can cancel a request that has not answered yet; null
     * once cancelled.
     */
    Integer requestId;

    private final TrackDetailCallback listener = new TrackIdTabsCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        // All-null values clear the title and detail info until the track arrives.
        updateActionBar(null, null, null);
        setLoading(true);
        loadDetail();
        return createdView;
    }

    /**
     * Prepares nothing here; the tabs appear through the adapter that bindDetail builds.
     */
    @Override
    protected void onPrepareTabs() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if(detail != null) {
            updateActionBar(detail.getTrackId(), detail.getTitle(), getFirstArtistId(detail));
        }
    }

    @Override
    public void onDestroy() {
        cancelRequest();

        super.onDestroy();
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    void loadDetail() {
        String detailId = getArguments().getString("detail_id");
        loader = new RelatedRequester(getActivity());
        requestId = loader.request(detailId, listener);
    }

    void bindDetail(TrackDetail entry) {
        // A result that arrives after the fragment is closed is dropped without touching views or
        // the action bar.
        if (isClosed() == true) {
            return;
        }

        detail = entry;

        updateActionBar(detail.getTrackId(), detail.getTitle(),getFirstArtistId(detail));
        
        // Copies the original arguments so that adding the title does not change this fragment's
        // own bundle.
        Bundle newArgs = new Bundle(getArguments());
        newArgs.putString("detail_title", entry.getArtistName());
        // An existing adapter is rebuilt from the old one, so newArgs reaches only the first
        // adapter built.
        if (pagerAdapter != null) {
            pagerAdapter = new TabsPagerAdapter((TabsPagerAdapter) pagerAdapter);
        } else {
            pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs, newArgs);
        }
        setPagerAdapter(getPagerAdapter());
        // Reselects the previously selected tab on the new adapter.
        selectTab(selectedTab, false);

        setLoading(false);
    }

    /**
     * Returns null when there is no album or the first album lists no artist, so the action bar
     * update does not throw on a sparse track. With two albums, only the first album's first
     * artist is used.
     */
    private String getFirstArtistId(TrackDetail track) {
        List<AlbumEntry> albums = track.getAlbums();
        if(albums == null || albums.size() == 0)
            return null;
        List<ArtistRef> artists = albums.get(0).getArtists();
        if(artists == null || artists.size() == 0)
            return null;
        return artists.get(0).getId();
    }

    /**
     * The three values go unchanged to setDetailInfo, tagged as a music track; only the title is
     * shown on the action bar.
     */
    private void updateActionBar(String actoin, String title, String id) {
        
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();

        actionBar.setTitle(title);
        
        setDetailInfo(actoin, title, id, GenreType.GN_MUCIC_TRACK);

    }

    /**
     * A second call does nothing, because requestId is cleared after the cancel.
     */
    private void cancelRequest() {
        if (requestId != null) {
            loader.cancel(requestId.intValue());

            requestId = null;
        }
    }
}
