/*
 * Activity built on BaseActivity that shows NotYetRegisteredDeviceListFragment in the content area
 * of the detailed-settings layout. The isFragmentAdded flag is kept across recreation through the
 * saved instance state. It decides whether onCreate adds the list fragment and whether
 * showFragment adds or replaces. The first fragment is added without a back stack entry; later
 * ones replace it and go on the back stack.
 */
package com.draratro.tvsideview.newsettings.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

public class NotYetRegisteredDeviceListActivity extends BaseActivity {
    private static final String TAG = NotYetRegisteredDeviceListActivity.class.getSimpleName();
    private static final String IS_FRAGMENT_ADDED = "isfragmentadded";
    private boolean isFragmentAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores fragments itself. A saved true flag
        // therefore returns early instead of adding a second list fragment.
        if(savedInstanceState != null){
            isFragmentAdded = savedInstanceState.getBoolean(IS_FRAGMENT_ADDED, false);
            if(isFragmentAdded){
                return;
            }
        }

        Fragment fragment = createListFragment();
        showFragment(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_FRAGMENT_ADDED, isFragmentAdded);
    }

    protected int getLayoutResId() {
        return R.layout.new_settings_detailed_activity;
    }

    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Example: the first call, from onCreate, adds the list and sets the flag. A second call
        // replaces it, and Back then pops the back stack to the list.
        if (isFragmentAdded) {
            Logger.debug(TAG, "mIsAdded is true");

            transaction.replace(R.id.new_settings_detailed_content_area, fragment);
            transaction.addToBackStack(null);
        } else {
            Logger.debug(TAG, "mIsAdded is false");

            transaction.add(R.id.new_settings_detailed_content_area, fragment);
            isFragmentAdded = true;
        }
        transaction.commit();
    }

    private Fragment createListFragment() {
        return new NotYetRegisteredDeviceListFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up acts like Back, so it pops a replaced fragment before leaving the activity.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
