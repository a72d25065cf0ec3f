/*
 * Hosts one settings section at a time inside a child content area and routes menu, back and
 * activity-result events to it. onCreate picks the section tag from the launch arguments, or from
 * saved state, which takes precedence. onActivityCreated then calls the subclass's loadContent,
 * which ends in showContent. showContent builds the section through createFragment, swaps it into
 * the content area, sets its title through the subclass's setTitle2 and refreshes the options
 * menu. The create factory chooses the phone or tablet subclass from the application object.
 */
package com.draratro.tvsideview.newsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.newsettings.channels.NewSettingsChannelsScreenFragment;
import com.draratro.tvsideview.newsettings.device.RegisteredDeviceListFragment;
import com.draratro.tvsideview.newsettings.general.NewSettingsAboutScreenFragment;
import com.draratro.tvsideview.newsettings.general.NewSettingsCSSFragment;
import com.draratro.tvsideview.newsettings.general.NewSettingsGeneralScreenFragment;
import com.draratro.tvsideview.newsettings.general.NewSettingsHeaderScreenFragment;
import com.draratro.tvsideview.newsettings.notification.SettingsWatchListFragment;
import com.draratro.tvsideview.newsettings.social.NewSettingsSocialFragment;
import com.draratro.tvsideview.phone.R;

import java.lang.reflect.Field;

public abstract class SettingsFragment extends FunctionFragment {
    /**
     * Tag of the section last requested through showContent; it is saved across recreation and
     * read by navigateToHeader.
     */
    protected String currentFragmentTag;
    private SettingsTitlableScreenFragment contentFragment;
    /**
     * False until the first section is committed, so the first commit adds and every later one
     * replaces.
     */
    private boolean contentAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Accept current fragment tag, when launch from SettingsActivity
        if (getArguments() != null) {
            String tag = getArguments().getString("settings_current_fragment_tag");
            if (!TextUtils.isEmpty(tag))
                currentFragmentTag = tag;
        }

        // Saved state overrides the argument: if the state holds no tag, the field becomes null
        // and loadContent falls back to its default section.
        if (savedInstanceState != null) {
            currentFragmentTag = savedInstanceState.getString("settings_current_fragment_tag");
        }

        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    /**
     * Returns the tablet variant only when the application is a TvSideView that reports it is not
     * a phone; a null context or any other application type gets the phone variant.
     */
    public static SettingsFragment create(Context context) {
        if (context != null && context.getApplicationContext() != null
                && (context.getApplicationContext() instanceof TvSideView)) {
            if (((TvSideView) context.getApplicationContext()).isPhone()) {
                return new SettingsFragmentPhone();
            } else {
                return new SettingsFragmentTablet();
            }
        } else {
            return new SettingsFragmentPhone();
        }
    }

    protected abstract void loadContent();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragmentTag != null)
            outState.putString("settings_current_fragment_tag", currentFragmentTag);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are looked up in the child manager because sections live in this fragment's
        // content area, not in the activity's container.
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.new_settings_content_area);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shown section adds its own items to this fragment's menu; showContent invalidates
        // the menu so this runs again after each switch.
        if (contentFragment != null)
            contentFragment.onCreateOptionsMenu(menu, inflater);
    }

    public abstract void setTitle2(int resId);

    public void showContent(String fragmentTag) {
        // The tag is stored even when createFragment returns null for an unknown tag, in which
        // case the shown section, title and menu stay unchanged.
        currentFragmentTag = fragmentTag;
        contentFragment = createFragment(fragmentTag);
        if (contentFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (contentAdded) {
                ft.replace(R.id.new_settings_content_area, contentFragment);
            } else {
                ft.add(R.id.new_settings_content_area, contentFragment);
                contentAdded = true;
            }
            // Allowing state loss lets a switch started from a click or back press go through even
            // after state has been saved; such a switch may not be restored.
            ft.commitAllowingStateLoss();

            // A section whose title id is 0 or less keeps the title already shown. For example,
            // returning to the header calls setTitle2 only if the header fragment reports a
            // positive id.
            int titleResId = contentFragment.getTitleResId();
            if (titleResId > 0) {
                setTitle2(titleResId);
            }

            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    /**
     * Maps each known tag string to a new section instance; a null or unrecognised tag yields
     * null.
     */
    private SettingsTitlableScreenFragment createFragment(String fragmentTag) {
        SettingsTitlableScreenFragment fragment = null;
        if (fragmentTag != null) {
            if (fragmentTag.equals("settings_content_header")) {
                fragment = new NewSettingsHeaderScreenFragment();
            } else if (fragmentTag.equals("settings_content_general")) {
                fragment = new NewSettingsGeneralScreenFragment();
            } else if (fragmentTag.equals("settings_content_channel")) {
                fragment = new NewSettingsChannelsScreenFragment();
            } else if (fragmentTag.equals("settings_content_social")) {
                fragment = new NewSettingsSocialFragment();
            } else if (fragmentTag.equals("settings_content_css")) {
                fragment = new NewSettingsCSSFragment();
            } else if (fragmentTag.equals("settings_content_device")) {
                fragment = new RegisteredDeviceListFragment();
            } else if (fragmentTag.equals("settings_content_about")) {
                fragment = new NewSettingsAboutScreenFragment();
            } else if (fragmentTag.equals("settings_content_watchlist")) {
                fragment = new SettingsWatchListFragment();
            }
        }
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The section's return value is ignored, so the base class always gets the item too.
        if (contentFragment != null)
            contentFragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_fragment;
    }

    @Override
    protected int getDefaultTitleResId() {
        return 0;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:settings";
    }

    /**
     * Clears the support library's child fragment manager by reflection.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field after detaching; if the
            // field is absent or cannot be written, the failure surfaces as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // True means the press was consumed by returning to the header; false lets normal back
        // handling proceed.
        return navigateToHeader();
    }

    @Override
    protected boolean navigateToHeader() {
        if (currentFragmentTag.equals("settings_content_header")) {
            return false;
        } else {
            showContent("settings_content_header");
            return true;
        }
    }
}
