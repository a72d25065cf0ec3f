/*
 * Variant of the social settings screen whose content is SdksSocialSettingsFragment, with its own
 * title and content key.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.phone.R;

/**
 * Twitterのログイン/ログアウトの領域を含めたSettingsSocialFragment
 */
public class SdksSettingsSocialFragment extends SettingsSocialFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Views already in the container are removed before the root layout is inflated.
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.social_settings_root, container, false);
        // Unlike the parent class, this replaces the child on every view creation, with no check
        // for a fragment already in the root.
        showChildFragment(new SdksSocialSettingsFragment());
        return v;
    }

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_TWITTER_SETTINGS;
    }

    @Override
    public String getContentKey() {
        return "settings_content_sdks_social";
    }
}
