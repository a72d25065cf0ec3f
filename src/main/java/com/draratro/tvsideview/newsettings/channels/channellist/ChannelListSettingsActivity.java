/*
 * A settings screen hosting ChannelListSettingsFragment, which gets first say on back and Up
 * navigation. When the fragment's canGoBack returns true, it has handled the step itself and the
 * activity does not navigate.
 */
package com.draratro.tvsideview.newsettings.channels.channellist;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.newsettings.common.BaseSettingsActivity;

public class ChannelListSettingsActivity extends BaseSettingsActivity {

    private ChannelListSettingsFragment fragment;

    @Override
    protected Fragment createFragment() {
        // The reference is kept so that back and Up can query the fragment; before this runs, it
        // is null and navigation falls through to the base class.
        fragment = new ChannelListSettingsFragment();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            if (!fragment.canGoBack()){
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (fragment != null) {
                if (!fragment.canGoBack()) {
                    return super.onOptionsItemSelected(item);
                } else {
                    // Returning false reports the item as unhandled to the framework, even though
                    // the fragment already handled the step.
                    return false;
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
