package com.draratro.tvsideview.newsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.phone.R;

/*
 * New Settings entry Activity class.
 * This activity is classified as Settings activity.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_full_screen);

        // After recreation the fragment manager restores the settings fragment itself.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SettingsFragment fragment = SettingsFragment.create(this);
        Bundle args = new Bundle();

        // Missing or empty tags are ignored by the fragment, which then falls back to its own
        // default section.
        String currentFragmentTag = getIntent().getStringExtra("settings_current_fragment_tag");
        args.putString("settings_current_fragment_tag", currentFragmentTag);
        fragment.setArguments(args);

        ft.add(R.id.main_screen, fragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        // Passes the result to the settings fragment, which forwards it to the section in its
        // content area, before the base activity handles it.
        Fragment fragment = fm.findFragmentById(R.id.main_screen);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar behaves exactly like back. The item is still passed to super.
        if (android.R.id.home == item.getItemId())
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
