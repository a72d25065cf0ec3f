/*
 * Tablet settings screen that keeps a header menu fragment beside the content area. It shows the
 * current content page and puts the overall settings title in the action bar, while each page
 * title goes into a header view inside the content. It re-inflates its layout when the
 * configuration changes.
 */
package com.draratro.tvsideview.functions.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.tvsideview.functions.settings.general.SettingsHeaderScreenFragment;
import com.draratro.tvsideview.phone.R;

public class SettingsFragmentTablet extends SettingsFragment {

    @Override
    protected void showDefaultContent() {

        String tag = null;
        // When no page has been chosen yet, the general page becomes the default and gets its
        // title; a stored tag is shown as it is.
        if (currentTag == null) {

            setContentTitle(R.string.IDMR_TEXT_GENERAL_SETTINGS);

            currentTag = "settings_content_general";
            tag = currentTag;
        } else {
            tag = currentTag;
        }

        showContent(tag);

        showSettingsTitle();

        // The menu fragment is replaced on every call and receives the current tag through its
        // arguments. commitAllowingStateLoss lets the commit proceed even after state has been
        // saved, as can happen during a configuration change.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = new SettingsHeaderScreenFragment();
        Bundle args = new Bundle();
        args.putString("settings_current_fragment_tag", currentTag);
        fragment.setArguments(args);
        transaction.replace(R.id.new_settings_menu, fragment);
        transaction.commitAllowingStateLoss();

    }


    @Override
    public void setContentTitle(int id) {
        View v = getView();
        final TextView titleTextView = (TextView)v.findViewById(R.id.new_settings_content_title);
        // The title view may not be in the current layout, so the lookup is null-checked.
        if (titleTextView != null) {
            titleTextView.setText(getString(id));
        }
    }

    public void showSettingsTitle() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setTitle(R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
    }

    @Override
    protected boolean handleBack() {
        // On tablets, Back is never consumed here.
        return false;
    }

    @Override
    public void onDestroyView() {
        contentContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old views are dropped and the layout is inflated again so resources for the new
        // configuration apply. Then the same page and menu are shown again.
        contentContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(getLayoutId(), null);
        contentContainer.addView(rootView);
        showDefaultContent();

    }
}
