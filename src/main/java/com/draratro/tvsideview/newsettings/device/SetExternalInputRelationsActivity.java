/*
 * Settings activity whose only content is SetExternalInputRelationsFragment.
 */
package com.draratro.tvsideview.newsettings.device;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class SetExternalInputRelationsActivity extends BaseSettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new SetExternalInputRelationsFragment();
    }

}
