/*
 * Hosts the show/hide channel editor for one device, taken from the intent's DeviceRecord extra.
 * onCreate titles the action bar from the device name. It closes the screen with a toast when the
 * application's channel-list cache has nothing for the device. Each onResume removes the single
 * fragment instance and starts a ChannelListLoader with a ChannelListLoadListener. onPause removes
 * the fragment again, so it is only attached while a load result is in play.
 */
package com.draratro.tvsideview.newsettings.channels.setchannels;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

public class DeviceChannelSettingsActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_RECORD = "Device Record";
    public static final String CHANNEL_SHOW_HIDE_TAG = "Change Channel show hide settings";

    /**
     * One fragment object for the activity's lifetime; it is removed and handed back to loading
     * rather than recreated.
     */
    final SetChannelShowHideSettingsFragment fragment = new SetChannelShowHideSettingsFragment();

    private DeviceRecord deviceRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_settings_detailed_activity);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // May be null when the extra is missing. The title and cache check are then skipped, but
        // onResume still passes the null record to the loader.
        deviceRecord = getIntent().getParcelableExtra(EXTRA_DEVICE_RECORD);

        if (deviceRecord != null) {

            if (deviceRecord.getDisplayName() == null) {
                actionBar.setTitle(R.string.IDMR_TEXT_TV_CHANNEL_SETTINGS);
            } else {
                actionBar.setTitle(deviceRecord.getDisplayName());
            }

            TvSideView tvsv = (TvSideView) getApplication();
            if (tvsv != null) {
                // No cached channel list for this device's UUID means nothing can be edited, so
                // the user is told and the activity finishes.
                if (!tvsv.getChannelListCache().hasChannelList(deviceRecord.getUuid())) {
                    Toast.makeText(this, R.string.IDMR_TEXT_ERRMSG_FAIL_GET_CHANNELLIST, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        removeFragment();

        // Loading restarts on every resume, so the list reflects any channel changes made while
        // the activity was paused.
        new ChannelListLoader(this, deviceRecord, new ChannelListLoadListener(this)).load();

    }

    private void removeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
        // activity has saved its state, which can already be the case when onPause runs.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
        // The action-bar home (up) button behaves exactly like the back button.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
        }
    }

}
