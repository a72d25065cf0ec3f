package com.draratro.tvsideview.functions.epg.setting;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

import epg.color.EpgColorFragment;

/**
 * Hosts the EPG genre color screen. The screen sets the result ("epgGenreColorResultKey") and
 * finishes this activity itself.
 */
public class EpgGenreColorSettingActivity extends SettingsDetailedActivity {

    @Override
    public Fragment createDefaultFragment() {
        return new EpgColorFragment();
    }
}
