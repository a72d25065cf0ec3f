/*
 * Tablet layout shows the header list in a side menu and the chosen section in the content area
 * beside it, defaulting to the general section. Section titles go to a text view in the layout,
 * while the action bar keeps a fixed settings title.
 */
package com.draratro.tvsideview.newsettings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.newsettings.general.NewSettingsHeaderScreenFragment;
import com.draratro.tvsideview.phone.R;

public class SettingsFragmentTablet extends SettingsFragment {

    @Override
    protected void loadContent() {
        if (currentFragmentTag == null) {
            // Sets a default title first, because showContent only overwrites it when the section
            // reports a positive title id.
            setTitle2(R.string.IDMR_TEXT_GENERAL_SETTINGS);
            currentFragmentTag = "settings_content_general";
        }
        showContent(currentFragmentTag);
        setActionBarTitle();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SherlockFragment fragment = new NewSettingsHeaderScreenFragment();
        Bundle args = new Bundle();
        // The header list receives the same tag as the content area, so it knows which section is
        // shown.
        args.putString("settings_current_fragment_tag", currentFragmentTag);
        fragment.setArguments(args);
        // Replace clears whatever is already in the menu container, so repeated loads leave one
        // header list.
        ft.replace(R.id.new_settings_menu, fragment);
        ft.commit();
    }

    @Override
    public void setTitle2(int resId) {
        TextView textView = (TextView) getView().findViewById(R.id.new_settings_content_title);
        // Layouts without the title view leave section titles unshown.
        if (textView != null) {
            textView.setText(getString(resId));
        }
    }

    public void setActionBarTitle() {
        getSherlockActivity().getSupportActionBar().setTitle(R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
    }

    @Override
    protected boolean navigateToHeader() {
        // Both panes are always visible, so back is never consumed here.
        return false;
    }
}
