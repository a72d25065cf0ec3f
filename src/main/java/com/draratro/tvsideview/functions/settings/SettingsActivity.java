/*
 * Hosts the settings screens: on first creation it adds a SettingsTopFragment to main_screen and
 * passes it the screen tag requested by the launching intent. Activity results reach that fragment
 * before the default handling, and the toolbar home item acts as back.
 */
package com.draratro.tvsideview.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.BaseTvSideViewActivity;
import com.draratro.tvsideview.phone.R;

public class SettingsActivity extends BaseTvSideViewActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the fragment in main_screen, which holds the settings screens as
        // child fragments, and then to the default handling.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_screen);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_full_screen);

        setupToolbar();

        // On recreation the fragment manager restores the fragment already in main_screen, so
        // adding another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment settingsTop = new SettingsTopFragment();

        Bundle bundle = new Bundle();
        // Forwarded as given; if the intent lacks this extra, the argument is null.
        bundle.putString("settings_current_fragment_tag", getIntent().getStringExtra("settings_current_fragment_tag"));
        settingsTop.setArguments(bundle);
        transaction.add(R.id.main_screen, settingsTop);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; super's result is still returned.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
