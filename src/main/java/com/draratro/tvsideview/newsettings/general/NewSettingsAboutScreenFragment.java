/*
 * Drives the About list built from R.xml.settings_about. bindItem puts the installed version name
 * on the version row, and onItemSelected opens the EULA, privacy policy or license activity for
 * the matching key. Keys are checked one after another, so a row whose key matches none of them
 * does nothing when tapped.
 */
package com.draratro.tvsideview.newsettings.general;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.draratro.tvsideview.common.server.about.AboutInfoRequest;
import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.newsettings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.csx.CsxConfig;

public class NewSettingsAboutScreenFragment extends SettingsTitlableListScreenFragment {
    static final String TAG = NewSettingsAboutScreenFragment.class.getSimpleName();

    @Override
    protected int getItemsResId() {
        return R.xml.settings_about;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        if (item.getKey().equals("versioninfo")) {
            logBuildInfo(false);
            fetchAboutInfo(false);
        }
        if (item.getKey().equals("terms")) {
            Intent intent = new Intent(getActivity(), EulaSettingsActivity.class);
            // Each detail screen is a separate activity started from the host, so the fragment
            // must be attached when a row is tapped.
            getActivity().startActivity(intent);
        }
        if (item.getKey().equals("privacypolicy")) {
            Intent intent = new Intent(getActivity(), PrivacyPolicySettingsActivity.class);
            getActivity().startActivity(intent);
        }
        if (item.getKey().equals("licenseinformation")) {
            Intent intent = new Intent(getActivity(), LicenseSettingsActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void bindItem(SettingsItem item) {
        if (item.getKey().equals("versioninfo")) {
            try {
                // The version name is read from the app's own package with no flags. If the lookup
                // fails, the summary stays unchanged and only a stack trace is printed.
                item.setSummary(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void logBuildInfo(boolean debugPrefEnabled) {
        if (debugPrefEnabled) {
            Logger2.debug(TAG, "==================");
            Logger2.debug(TAG, "BACKOFFICE: http://backoffice.example/companion/");
            Logger2.debug(TAG, "DRADATEC: " + CsxConfig.getBaseEndPoint());
            Logger2.debug(TAG, "==================");
        }
    }

    private void fetchAboutInfo(boolean debugPrefEnabled) {
        if (debugPrefEnabled) {
            AboutInfoRequest.send(new AboutInfoCallback(this));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SETTINGS_TITLE_ABOUT_STRING;
    }
}
