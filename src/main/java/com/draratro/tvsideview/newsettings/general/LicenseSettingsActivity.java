/*
 * Hosts LicenseFragment in the shared settings activity shell without overriding getLayoutResId,
 * so BaseSettingsActivity supplies the layout.
 */
package com.draratro.tvsideview.newsettings.general;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class LicenseSettingsActivity extends BaseSettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new LicenseFragment();
    }
}
