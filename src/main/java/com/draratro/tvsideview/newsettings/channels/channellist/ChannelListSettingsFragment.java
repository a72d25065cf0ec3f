/*
 * A fragment that forwards its lifecycle, options-menu and back events to a ChannelListController
 * built with this fragment. The controller receives onCreate, then the inflated root view in
 * onCreateView, then onDestroy followed by release. canGoBack exposes the controller's back
 * handling to the hosting activity.
 */
package com.draratro.tvsideview.newsettings.channels.channellist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

public class ChannelListSettingsFragment extends SherlockFragment {

    private static final String TAG = ChannelListSettingsFragment.class.getSimpleName();

    private final ChannelListController controller = new ChannelListController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Any views left in the container are cleared before the new layout is inflated; the
            // inflate call itself does not attach to the container.
            container.removeAllViews();
        }
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.new_settings_channels_fragment, container, false);
        // The title is set only when the host is a SherlockFragmentActivity; any other host leaves
        // the action bar title unchanged.
        setActionBarTitle(R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);
        controller.onCreateView(v);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        controller.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return controller.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            super.onResume();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestory");

        controller.onDestroy();
        // release comes after onDestroy, so the controller can finish its teardown before its
        // references are dropped.
        controller.release();

        super.onDestroy();
    }

    private void setActionBarTitle(int titleId) {
        if (getActivity() instanceof SherlockFragmentActivity) {
            SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
            ActionBar ab = activity.getSupportActionBar();
            ab.setTitle(titleId);
        }
    }

    /**
     * Returns the controller's onBackPressed result, where true means the back step was consumed
     * inside the screen.
     */
    public boolean canGoBack() {
        return controller.onBackPressed();
    }
}
