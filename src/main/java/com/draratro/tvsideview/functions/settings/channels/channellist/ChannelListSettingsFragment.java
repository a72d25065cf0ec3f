/*
 * Hosts the channel list settings screen and hands nearly all of its work to a
 * ChannelListController built with this fragment. The lifecycle drives the controller in order:
 * init on create, bindView once the layout is inflated, menu creation and item handling, then
 * release and destroy. A static changed flag sits beside it for callers to set and read.
 */
package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

/**
 * Fragment for the channel list settings.
 */
public class ChannelListSettingsFragment extends Fragment {
    private static final String logTag = ChannelListSettingsFragment.class.getSimpleName();

    /**
     * Built when the fragment is constructed, so it exists before onCreate calls init on it.
     */
    private final ChannelListController presenter = new ChannelListController(this);
    /**
     * Static, so the flag is shared by every instance of this fragment and outlives any one of
     * them.
     */
    private static boolean channelsChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.init(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears whatever the container already shows; inflate below uses attachToRoot false, so
        // the view is returned rather than added here.
        if (container != null) {
            container.removeAllViews();
        }
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.new_settings_channels_fragment, container, false);
        setActionBarTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);
        presenter.bindView(view);
        return view;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        presenter.createOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        if (getActivity() == null) {
            return;
        }
        // Forces the options menu to be rebuilt, so the controller's createOptionsMenu runs again
        // each time the screen resumes.
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        Logger.log(logTag, "onDestory");

        // Release comes before destroy, and both run before the superclass call.
        presenter.release();
        presenter.destroy();
        super.onDestroy();
    }

    private void setActionBarTitle(int id) {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(id);
        }
    }

    public boolean needsRefresh() {
        return presenter.needsRefresh();
    }

    public void setChannelsChanged(boolean changed) {
        channelsChanged = changed;
    }

    public boolean getChannelsChanged() {
        return channelsChanged;
    }

}
