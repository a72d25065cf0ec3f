/*
 * Settings activity whose content is a new GenresFragment, created whenever the base
 * SettingsActivity asks for its fragment.
 */
package com.draratro.tvsideview.newsettings.general;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.functions.watchnow.settings.ui.GenresFragment;
import com.draratro.tvsideview.newsettings.common.SettingsActivity;

public class FavoriteGenresSettingsActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new GenresFragment();
    }
}
