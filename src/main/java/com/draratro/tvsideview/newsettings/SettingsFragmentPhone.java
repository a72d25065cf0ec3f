/*
 * Phone layout shows one screen at a time: it starts on the header list unless a tag was passed
 * in, puts titles in the action bar, and treats back from any section as a return to the header.
 */
package com.draratro.tvsideview.newsettings;

public class SettingsFragmentPhone extends SettingsFragment {

    @Override
    protected void loadContent() {
        if (currentFragmentTag == null) {
            currentFragmentTag = "settings_content_header";
        }
        // A section that calls openSection replaces the header in the same content area.
        showContent(currentFragmentTag);
    }

    @Override
    public void setTitle2(int resId) {
        getSherlockActivity().getSupportActionBar().setTitle(getString(resId));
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
