/*
 * Settings activity whose content is a new KeywordsFragment, created whenever the base
 * SettingsActivity asks for its fragment.
 */
package com.draratro.tvsideview.newsettings.general;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.functions.watchnow.settings.ui.KeywordsFragment;
import com.draratro.tvsideview.newsettings.common.SettingsActivity;

public class FavoriteKeywordsSettingsActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new KeywordsFragment();
    }
}
