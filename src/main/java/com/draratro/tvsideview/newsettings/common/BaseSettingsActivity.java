/*
 * Subclasses supply the fragment and may swap the layout. onCreate sets the layout first, then
 * adds the fragment under a fixed tag only when the fragment manager holds none under it.
 */
package com.draratro.tvsideview.newsettings.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.tvsideview.phone.R;

/**
 * Base of the settings screens: shows the layout of getLayoutResId and hosts the one fragment
 * createFragment returns.
 */
public abstract class BaseSettingsActivity extends SherlockFragmentActivity {
    /**
     * Lookup key that lets onCreate find a fragment the fragment manager restored from saved
     * state.
     */
    private static final String FRAGMENT_TAG = "settings_fragment";

    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.new_settings_detailed_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        FragmentManager manager = getSupportFragmentManager();
        // After the activity is recreated, the earlier fragment is already restored under the tag,
        // and adding again would stack a second copy over it.
        if (manager.findFragmentByTag(FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(android.R.id.content, createFragment(), FRAGMENT_TAG).commit();
        }
    }
}
