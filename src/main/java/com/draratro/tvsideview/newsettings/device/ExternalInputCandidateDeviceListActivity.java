/*
 * Settings activity that only supplies an ExternalInputCandidateDeviceListFragment through
 * createFragment for the base class to host.
 */
package com.draratro.tvsideview.newsettings.device;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class ExternalInputCandidateDeviceListActivity extends BaseSettingsActivity {

	@Override
	protected Fragment createFragment() {
		return new ExternalInputCandidateDeviceListFragment();
	}

}
