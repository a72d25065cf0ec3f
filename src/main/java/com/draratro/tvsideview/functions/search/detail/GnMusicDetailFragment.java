/*
 * Music variant of the video detail screen: it reuses the parent's setup and swaps in a music
 * adapter and layout, a music default thumbnail and a QRIOCITY_MUSIC detail request. When content
 * arrives, the listener built with this fragment can call notifyContentReceived, which announces
 * it with a local broadcast.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.disc.DiscListener;
import com.draratro.tvsideview.common.search.api.detail.DetailServiceType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.ViewPartType;

public class GnMusicDetailFragment extends GnVideoDetailFragment {

    private final DiscListener musicListener = new MusicDetailListener(this);

    @Override
    protected DetailAdapter createAdapter() {
        return new MusicDetailAdapter(getActivity(), R.layout.search_music_detail_layout);
    }

    @Override
    protected ViewPartType getViewPartId() {
        return ViewPartType.MUSIC_UNLIMITED_DETAIL;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);

        // Disc-sourced music gets the CD placeholder image and all other music gets the generic
        // music placeholder; the adapter must already exist from the parent's setupView.
        if (infoType == DetailConfig.InfoType.MUSIC_DISC) {
            adapter.setDefaultImage(R.drawable.ic_nowwatch_nothumb_cd);
        } else {
            adapter.setDefaultImage(R.drawable.ic_nowwatch_nothumb_music);
        }
    }

    @Override
    protected Integer startSearch() {
        // Returns the id of the detail request, made by detailId, whose result goes to
        // musicListener.
        return contentClient.request(detailId, DetailServiceType.QRIOCITY_MUSIC, musicListener);
    }

    final void notifyContentReceived() {
        // When the fragment has no activity, no broadcast is sent.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT"));
        }
    }
}
