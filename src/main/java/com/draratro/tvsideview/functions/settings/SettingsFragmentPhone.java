/*
 * Phone settings screen that shows one content page at a time. It opens on the header page, or on
 * the page last shown, puts page titles in the action bar, and answers Back by returning to the
 * header page.
 */
package com.draratro.tvsideview.functions.settings;

import android.support.v7.app.AppCompatActivity;

public class SettingsFragmentPhone extends SettingsFragment {

    @Override
    protected void showDefaultContent() {
        String tag = null;
        if (currentTag == null) {
            currentTag = "settings_content_header";
            tag = currentTag;
        } else {
            tag = currentTag;
        }

        showContent(tag);
    }

    @Override
    public void setContentTitle(int id) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setTitle(getString(id));
    }

    @Override
    protected boolean handleBack() {
        boolean isContentOnBackExist = true;

        String tag = null;
        // Returns false only when the header page is already showing, which leaves Back unhandled
        // here.
        if (currentTag.equals("settings_content_header")) {
            isContentOnBackExist = false;
        } else {
            tag = "settings_content_header";
            showContent(tag);
        }
        return isContentOnBackExist;
    }

}
