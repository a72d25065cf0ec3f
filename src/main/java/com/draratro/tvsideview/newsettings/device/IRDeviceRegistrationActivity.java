/*
 * Settings activity that supplies an IRDeviceRegistrationFragment through createFragment for the
 * base class to display.
 */
package com.draratro.tvsideview.newsettings.device;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class IRDeviceRegistrationActivity extends BaseSettingsActivity {

	@Override
	protected Fragment createFragment() {
		return new IRDeviceRegistrationFragment();
	}

}
