/*
 * Shows one settings detail screen, chosen by the "settings_tag_detail_activity" string extra of
 * the launching intent. onCreate reads that tag once and passes it to four lookups: layout,
 * fragment, fragment arguments and title. A new screen therefore needs a case in createFragment,
 * and in the other lookups where it differs. The fragment is added only on first creation, and
 * both the back gesture and the toolbar's up button close the activity.
 */
package com.draratro.tvsideview.functions.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.meldazo.LorraTroFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.functions.settings.device.DeviceListFragment;
import com.draratro.tvsideview.functions.settings.device.DeviceSelectionFragment;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsFragment;
import com.draratro.tvsideview.functions.settings.device.UnregDevicesFragment;
import com.draratro.tvsideview.functions.settings.device.UnregisterDeviceListFragment;
import com.draratro.tvsideview.functions.settings.general.AboutFragment;
import com.draratro.tvsideview.util.DeviceRecordHelper;

public class SettingsDetailedActivity extends ToolbarActivity {
    /**
     * {@inheritDoc}
     */
    @TargetApi(33)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        // The callback removes itself from the dispatcher before finishing, so later back events
        // are not routed to it.
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                finish();
            }
        };
    }

    /**
     * Only the external-input candidate and device info screens get the "settings_device_uuid"
     * extra copied from the intent, which is stored as null if the intent lacks it; a null, empty
     * or other tag gets an empty bundle.
     */
    public final Bundle createArguments(final String tag) {
        Bundle args = new Bundle();

        if (TextUtils.isEmpty(tag)) {
            return args;
        }

        switch (tag) {
            case "settings_detail_extinput_cand":
            case "settings_detail_device_info":
                args.putString("settings_device_uuid", getIntent().getStringExtra("settings_device_uuid"));
                break;

            default:
        }

        return args;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returning null makes showFragment add nothing for an empty or unmatched tag, unless a
     * subclass overrides this.
     */
    public Fragment createDefaultFragment() {
        return null;
    }

    /**
     * Each call builds a new instance; a null, empty or unmatched tag falls back to
     * createDefaultFragment.
     */
    public final Fragment createFragment(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return createDefaultFragment();
        }

        switch (tag) {
            case "settings_detail_ir_register":
                return new DeviceSelectionFragment();
            case "settings_detail_ir_unreg":
                return new DeviceListFragment();
            case "settings_detail_extinput_cand":
                return new UnregisterDeviceListFragment();
            case "settings_detail_unreg_devices":
                return new UnregDevicesFragment();
            case "settings_detail_device_info":
                return new DeviceSettingsFragment();
            case "settings_detail_license":
                return new AboutFragment();
            case "settings_detail_broadcast_link":
                return new LorraTroFragment();
            default:
                return createDefaultFragment();
        }
    }

    /**
     * Whichever layout is returned must contain the fragment_container view, since showFragment
     * adds into it and getCurrentFragment reads from it.
     */
    public int getLayoutResId(final String tag) {

        if (TextUtils.isEmpty(tag)) {
            return R.layout.activity_settings_detailed;
        }

        switch (tag) {
            case "settings_detail_broadcast_link":
                return R.layout.broadcast_link_activity_settings;

            default:
                return R.layout.activity_settings_detailed;
        }
    }

    /**
     * Only the broadcast link screen gets a title, the region label from DeviceRecordHelper; every
     * other tag yields an empty title.
     */
    public final String getTitleFor(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }

        switch (tag) {
            case "settings_detail_broadcast_link":
                return DeviceRecordHelper.findDtvJpRegionLabel(this);

            default:
                return "";
        }

    }

    /**
     * Null args keep any arguments already on the fragment. The fragment is added rather than
     * replaced, so two calls stack two fragments in the container.
     */
    public void showFragment(Fragment fragment, Bundle args) {
        if (fragment == null) {
            return;
        }

        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction transaction = fragMan.beginTransaction();

        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Null when the extra is absent; each lookup below treats null like an empty tag through
        // TextUtils.isEmpty.
        String settingTag = intent.getStringExtra("settings_tag_detail_activity");
        setContentView(getLayoutResId(settingTag));

        initToolbarAndTabs();

        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would put a duplicate on top.
        if (savedInstanceState == null) {
            showFragment(createFragment(settingTag), createArguments(settingTag));
        }

        setTitle(getTitleFor(settingTag));

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only UnregDevicesFragment receives the forwarded multi-window change.
        if (getCurrentFragment() instanceof UnregDevicesFragment) {
            getCurrentFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like back, and the item still goes on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
