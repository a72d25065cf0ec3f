/*
 * Home network screen built on the base fragment. Before the view is built, it attaches a playback
 * listener to the application-wide PlaybackSession. It then pushes an initial panel titled with
 * the home network string and wires up the play and stop buttons. If playback is already running
 * at setup, the current device is shown through a runnable posted to the controller view, and
 * isTransitioning records whether a show or a hide was last requested.
 */
package com.draratro.tvsideview.functions.homenetwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.homenetwork.player.PlaybackSession;
import com.draratro.tvsideview.functions.homenetwork.view.ControllerPanel;
import com.draratro.tvsideview.functions.homenetwork.view.PanelView;

public class HomeNetworkFragment extends BaseViewManageFragment {

    View controllerView = null;
    PlaybackSession playbackSession;
    boolean isTransitioning = false;

    /**
     * One listener instance per fragment, so the object set in onCreateView is the same one later
     * replaced with null.
     */
    private final PlaybackSession.PlaybackListener playerListener = new HomeNetworkPlaybackListener(this);

    @Override
    protected void onContentViewCreated(View aView, Bundle savedInstanceState) {
        super.onContentViewCreated(aView, savedInstanceState);
        setUpPanel(aView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must be set before setUpPanel runs, because bindPlayButtons reads the session's playing
        // state and device name.
        playbackSession = ((TvSideView) getActivity().getApplication()).getPlaybackSession();
        playbackSession.setListener(playerListener);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (playbackSession != null) {
            playbackSession.setListener(null);
            playbackSession = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onViewDestroyed(View aView) {
        // Clearing the view makes showDevice ignore later requests; hideDevice has no such check,
        // so it must only be reached while the view is set.
        controllerView = null;
        super.onViewDestroyed(aView);
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    protected String getFunctionKey() {
        return "service:sony.com:tvsideview:homenetwork";
    }

    private void setUpPanel(View aView) {
        final String HOME_NETWORK_TITLE = getString(R.string.IDMR_TEXT_DASHBOARD_FUNC_HOMENETWORK);

        ControllerPanel panel = new PanelView.Builder(getActivity(), getController())
                .setTitle(HOME_NETWORK_TITLE)
                .build();

        bindPlayButtons(aView);

        getController().pushView(panel);
    }

    private void bindPlayButtons(View aView) {
        controllerView = aView.findViewById(R.id.controller);
        controllerView.findViewById(com.draratro.tvsideview.phone.R.id.btn_play).setOnClickListener(new PlayButtonClickListener(this));
        controllerView.findViewById(com.draratro.tvsideview.phone.R.id.btn_stop).setOnClickListener(new StopButtonClickListener(this));

        // Only restores the display for a playback that is already running when the buttons are
        // bound.
        if (playbackSession.isPlaying()) {
            showDevice(playbackSession.getDeviceName());
        }
    }

    private void showDevice(String deviceName) {
        if (controllerView != null) {
            // A null name is treated as a request to hide.
            if (deviceName == null) {
                hideDevice();
            } else {
                isTransitioning = true;
                // Posting defers the update to the view's message queue, where it runs on the UI
                // thread after the current work.
                controllerView.post(new ShowDeviceRunnable(this, deviceName));
            }
        }
    }

    final void hideDevice() {

        isTransitioning = false;
        controllerView.post(new HideDeviceRunnable(this));
    }
}
