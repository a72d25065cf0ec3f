package com.draratro.tvsideview.newsettings;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The super class of settings screens
 * If the screen has a title, it can set the appropriate string resource id
 */
public abstract class SettingsTitlableScreenFragment extends SherlockFragment {
    /**
     * Values of zero or less leave the current title unchanged.
     */
    public abstract int getTitleResId();
}
