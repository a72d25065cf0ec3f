/*
 * Concrete settings host that picks the first screen by device type and, on tablets, keeps a
 * header menu pane beside the content. Titles go to the action bar on phones and to a title view
 * on tablets. A configuration change reinflates the layout and runs setupContent again.
 */
package com.draratro.tvsideview.functions.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.functions.settings.general.SettingsHeaderScreenFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

public class SettingsFragmentImpl extends SettingsFragment {

    private TextView titleView;

    @Override
    protected void setupContent() {
        // With no current screen, phones start at the header and tablets at general. Otherwise the
        // current tag is kept, except that a tablet turns header into general because its header
        // lives in the menu pane.
        String currentSetting;

        if (currentScreen == null) {
            if (ScreenUtil.isPhoneScreen(getContext())) {
                currentSetting = "settings_content_header";
            } else {
                currentSetting = "settings_content_general";
            }
        } else {
            currentSetting = currentScreen.getContentTag();

            if (!ScreenUtil.isPhoneScreen(getContext()) && currentSetting.equals("settings_content_header")) {
                currentSetting = "settings_content_general";
            }
        }

        if (ScreenUtil.isPhoneScreen(getContext())) {
            showScreen(currentSetting);
        } else {

            showSettingsTitle();

            // On tablets a fresh header fragment replaces the menu pane and receives the current
            // tag under "settings_current_fragment_tag", then the content screen is shown.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            SettingsHeaderScreenFragment screen = new SettingsHeaderScreenFragment();
            Bundle args = new Bundle();
            args.putString("settings_current_fragment_tag", currentSetting);
            screen.setArguments(args);

            transaction.replace(R.id.new_settings_menu, screen);

            transaction.commitAllowingStateLoss();

            showScreen(currentSetting);
        }
    }

    @Override
    public void setTitle2(int resId) {
        // Phones set the action bar title; tablets set the title view if it has been found.
        if (ScreenUtil.isPhoneScreen(getContext())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(resId));
        } else if (null != titleView) {
            titleView.setText(getString(resId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        titleView = (TextView)rootView.findViewById(R.id.new_settings_content_title);

        return rootView;
    }

    public void showSettingsTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
    }

    @Override
    public void onDestroyView() {
        contentContainer = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Replaces the container's views with a newly inflated settings layout and binds titleView
        // again. setupContent then shows the right screens for the new configuration.
        contentContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(getLayoutResId(), null);
        titleView = (TextView) child.findViewById(R.id.new_settings_content_title);

        contentContainer.addView(child);
        contentContainer.invalidate();

        setupContent();
    }
}
