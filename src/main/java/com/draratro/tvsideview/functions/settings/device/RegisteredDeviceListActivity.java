/*
 * Settings screen that supplies a new RegisteredDeviceListFragment through the createFragment
 * override and, once the base onCreate has run, sets its title to the device-settings string.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.viewpagerindicator.R;

public class RegisteredDeviceListActivity extends SettingsDetailedActivity {
    @Override
    public Fragment createFragment() {
        return new RegisteredDeviceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.IDMR_TEXT_SETTINGS_ITEM_DEVICE_SETTINGS);
    }
}
