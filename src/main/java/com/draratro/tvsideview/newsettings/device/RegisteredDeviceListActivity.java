/*
 * Settings activity for registered devices: it sets the device-settings title and supplies
 * RegisteredDeviceListFragment through the BaseSettingsActivity createFragment hook.
 */
package com.draratro.tvsideview.newsettings.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;
import com.draratro.tvsideview.phone.R;

/**
 * 登録済み端末一覧画面.
 */
public class RegisteredDeviceListActivity extends BaseSettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.IDMR_TEXT_SETTINGS_ITEM_DEVICE_SETTINGS);
    }

    @Override
    protected Fragment createFragment() {
        return new RegisteredDeviceListFragment();
    }
}
