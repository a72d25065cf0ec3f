/*
 * Hosts PrivacyPolicyFragment in the shared settings activity shell and picks the layout without
 * margins; BaseSettingsActivity decides when both hooks are called.
 */
package com.draratro.tvsideview.newsettings.general;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;
import com.draratro.tvsideview.phone.R;

public class PrivacyPolicySettingsActivity extends BaseSettingsActivity {
    @Override
    protected Fragment createFragment() {
        return new PrivacyPolicyFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_settings_detailed_activity_no_margin;
    }
}
