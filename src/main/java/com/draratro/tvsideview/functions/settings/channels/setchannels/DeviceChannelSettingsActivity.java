/*
 * Shows channel settings for one device passed in the launching intent. onCreate checks that the
 * record exists and that the device is still registered, then titles the toolbar with the device
 * alias. Each onStart clears the fragment and builds a fresh DeviceChannelSettingsManager. That
 * manager reports back through a weak-reference callback, which loads either the plain channel
 * list or the favorites into the single SetChannelsFragment and adds it to the container. A
 * failure finishes the activity, and onStop removes the fragment again so every start reloads from
 * the device.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Device channel settings toplevel
 *
 * Loads drills down to favorite channel list or regular channel list
 *
 * Loading is handled via the {@link DeviceChannelSettingsManager}.
 */

public class DeviceChannelSettingsActivity extends ToolbarActivity {

    /**
     * Rebuilt in every onStart and set to null in onStop, so it only lives between a start and the
     * matching stop.
     */
    public DeviceChannelSettingsManager manager;
    public DeviceRecord deviceRecord;
    /**
     * Intent extra key under which the caller must put the Parcelable DeviceRecord.
     */
    public static final String DEVICE_RECORD_KEY = "Device Record";
    /**
     * One fragment instance for the activity's lifetime. It is removed on start and stop and added
     * again after each successful load.
     */
    private final SetChannelsFragment fragment = new SetChannelsFragment();

    // For API level 33+, provides the back callback.
    @TargetApi(33)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        OnBackInvokedCallback callback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // The callback unregisters itself before delegating to onBackPressed, so it is not
                // left on the dispatcher after handling one back event.
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);

                onBackPressed();
            }
        };
        return callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_channel_settings);

        initToolbarAndTabs();

        ActionBar actionbar = getSupportActionBar();

        deviceRecord = getIntent().getParcelableExtra(DEVICE_RECORD_KEY);

        // Without a record there is nothing to configure. Finishing inside onCreate makes Android
        // skip onStart, so the later code never sees a null deviceRecord.
        if (deviceRecord == null) {
            finish();
            return;
        }

        String clientAlias = deviceRecord.getClientAliasName();

        if (actionbar != null) {

            actionbar.setDisplayHomeAsUpEnabled(true);

            // The alias becomes the title when present, otherwise the generic channel-settings
            // string is used.
            if (clientAlias == null) {
                // Without an alias, fall back to the generic title.
                actionbar.setTitle(R.string.PDLG_TXT_CHANSETTINGSCHANNELSSETTINGS);
            }
            else {
                actionbar.setTitle(deviceRecord.getClientAliasName());
            }
        }

        // Check that device is still connected
        TvSideViewApplication app = (TvSideView) getApplication();
        // A device whose UUID is no longer registered with the connection helper gets a
        // no-connection toast, and the activity closes.
        if (app != null && !app.getConnectionHelper().isRegisteredUuid(deviceRecord.getUuid())) {
            ToastUtil.showToast(this, R.string.MSG_ERR_DEVICE_NOCONNECTION, Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clears any fragment left from an earlier start or a recreation before the new load
        // begins, so stale content is not shown while the scan runs.
        removeFragment();
        manager = new DeviceChannelSettingsManager(this, deviceRecord, new ActivityManagerCallback(this));
        // Shows the progress dialog and begins the channel scan. Results arrive later through
        // ActivityManagerCallback.
        manager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the fragment on stop means the next onStart reloads the channels rather than
        // showing old data.
        removeFragment();
        manager = null;
    }

    private void removeFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        // After recreation the fragment manager restores an older instance into the container.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation, the fragment in the container is a restored instance, not the field's,
        // so both are removed.
        if (restored != null && restored != fragment) {
            fragmentTransaction.remove(restored);
        }
        // onStop can run after state has been saved, where a normal commit would throw
        // IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

////////////////////////////////////
////////    CALLBACK CLASS  ///////
//////////////////////////////////

    public static class ActivityManagerCallback implements DeviceChannelSettingsManager.ChannelSettingsCallback {

        /**
         * Held weakly so a pending scan does not keep a closed activity alive; results arriving
         * after it is collected are dropped.
         */
        public WeakReference<DeviceChannelSettingsActivity> activityRef;

        public ActivityManagerCallback(DeviceChannelSettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(List<ChannelInfo> channels, DeviceRecord deviceRecord, ArrayList<ArrayList<ChannelInfo>> favoriteChannels) {

            DeviceChannelSettingsActivity activity =  activityRef.get();
            if (activity != null) {
                // A non-null favorites list means the device is in favorites mode; null means the
                // plain channel list applies.
                if (favoriteChannels != null) { // If the list of favorite channels is set, load them...
                    activity.fragment.loadFavoriteChannels(activity, channels, deviceRecord, favoriteChannels);
                }
                else { // ..otherwise run the channel list
                    activity.fragment.loadChannels(activity, channels, deviceRecord);
                }

                // The fragment is added only if it is not already attached, since adding the same
                // instance twice throws, and not while the activity is closing.
                if (!activity.isFinishing() && !activity.fragment.isAdded()) {
                    final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.container, activity.fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

        }

        @Override
        public void onFailure() {
            DeviceChannelSettingsActivity activity = activityRef.get();
            if (activity != null) {
                // Any load failure closes the screen; the manager has already shown any message.
                activity.finish();
            }
        }
    }
}
