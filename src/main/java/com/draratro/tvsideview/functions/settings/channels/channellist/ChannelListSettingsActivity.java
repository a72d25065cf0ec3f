package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import app.channellist.ui.ChannelListFragment;

/**
 * Hosts the channel list screen and remembers the broadcasting type last reported by the layout.
 * It starts as "TERR" until a non-null type arrives.
 */
public class ChannelListSettingsActivity extends SettingsDetailedActivity implements ChannelSettingsLayout.BroadcastingTypeStateListener {

    public static final String BROADCASTING_TYPE_EXTRA = "BROADCASTING_TYPE_KEY";

    private ChannelListFragment fragment;

    private String broadcastingType = "TERR";

    @Override
    @TargetApi(33)
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // Back first leaves edit mode; otherwise the screen is closed.
                if (fragment != null && fragment.isEditMode()) {
                    fragment.finishActionMode();
                    return;
                }
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                finishIfReady();
            }
        };
    }

    @Override
    public void onBackPressed() {
        finishIfReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored list is kept and createDefaultFragment is not called, so
        // the restored instance is taken up here.
        if (fragment == null && getCurrentFragment() instanceof ChannelListFragment) {
            fragment = (ChannelListFragment) getCurrentFragment();
        }
        setTitle("");
    }

    @Override
    public Fragment createDefaultFragment() {
        fragment = new ChannelListFragment();
        return fragment;
    }

    @Override
    public int getLayoutResId(String dtcpIpServerUuid) {
        return R.layout.channel_list_settings_activity_layout1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishIfReady();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back, the back callback and Up close the screen only once the fragment is set, by
     * createDefaultFragment or, after recreation, from the restored one. Before that they do nothing.
     */
    private void finishIfReady() {
        if (fragment != null) {
            finish();
        }
    }


    @Override
    public String getBroadcastingType() {
        return this.broadcastingType;
    }

    @Override
    public void setBroadcastingType(String broadcastingType) {
        // The menu is rebuilt on every report. A null type keeps the previous value.
        invalidateOptionsMenu();
        if (broadcastingType != null) {
            this.broadcastingType = broadcastingType;
        }
    }
}
