/*
 * Settings activity that supplies a DeviceSettingsDetailedInfoFragment through createFragment and
 * treats the action bar's home button as Back.
 */
package com.draratro.tvsideview.newsettings.device;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class DeviceSettingsDetailedInfoActivity extends BaseSettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new DeviceSettingsDetailedInfoFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home button is consumed by returning true after onBackPressed. Every other item goes
        // to the base class.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
