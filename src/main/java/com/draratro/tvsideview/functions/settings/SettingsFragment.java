/*
 * Hosts the settings screens in a child fragment area and switches between them by string tag.
 * showScreen finds or creates the screen for a tag, commits it and sets the title. createScreen
 * maps each tag to a new fragment. Subclasses provide setupContent, which runs from
 * onActivityCreated and refreshOnResume, and setTitle2. On phones the header tag is the menu
 * screen, and back or up returns to it from any other screen.
 */
package com.draratro.tvsideview.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.draratro.tvsideview.common.account.AccountManager;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.SettingsCallback;
import com.draratro.tvsideview.functions.settings.channels.SettingsChannelsScreenFragment;
import com.draratro.tvsideview.functions.settings.debug.SettingsDebugFragment;
import com.draratro.tvsideview.functions.settings.device.RegisteredDeviceListFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsAboutScreenFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsAccountUsScreenFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsGeneralScreenFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsHeaderScreenFragment;
import com.draratro.tvsideview.functions.settings.general.SettingsPocketScreenFragment;
import com.draratro.tvsideview.functions.settings.notification.SettingsWatchListFragment;
import com.draratro.tvsideview.functions.settings.service.SettingsServiceFragment;
import com.draratro.tvsideview.functions.settings.social.SdksSettingsSocialFragment;
import com.draratro.tvsideview.functions.settings.social.SettingsSocialFragment;
import com.draratro.tvsideview.functions.settings.telvalin.SettingsTelvaLinScreenFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.lang.reflect.Field;

public abstract class SettingsFragment extends FunctionFragment {

    protected SettingsTitlableScreenFragment currentScreen;

    /**
     * Built once with this fragment and exposed through getCallbacks.
     */
    private final SettingsCallback callbacks = new SettingsCallbackImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the screen in the content area first, then to the base class.
        Fragment settingsContent = getChildFragmentManager().findFragmentById(R.id.new_settings_content_area);

        if (null != settingsContent) {
            settingsContent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showScreen(String currentSetting) {

        boolean isFound = false;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // On a phone, the header is always rebuilt rather than reused.
        boolean isPhoneSettingsHeaderVisible = ScreenUtil.isPhoneScreen(getContext()) && currentSetting.equals("settings_content_header");

        // The current screen is removed when the header is requested on a phone or when the tag
        // changes. Showing the same tag keeps it.
        if (currentScreen != null && (isPhoneSettingsHeaderVisible || !currentSetting.equals(currentScreen.getContentTag()))) {
            transaction.remove(currentScreen);
        }

        // Reuse an already added screen with the same tag, unless the phone header is requested.
        if (getChildFragmentManager().getFragments() != null && !isPhoneSettingsHeaderVisible) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null && ((SettingsTitlableScreenFragment)fragment).getContentTag().equals(currentSetting)) {
                    isFound = true;
                    currentScreen = (SettingsTitlableScreenFragment)fragment;
                    break;
                }
            }
        }

        // When a new screen is needed and the tag is unknown, createScreen returns null and the
        // method returns before committing, so the pending removal is discarded too.
        if (isPhoneSettingsHeaderVisible || !isFound){
            currentScreen = createScreen(currentSetting);
            if (currentScreen == null) {
                return;
            }

            // On a phone the drawer indicator is off for any screen other than the header;
            // elsewhere it is on.
            if (ScreenUtil.isPhoneScreen(getContext()) && !currentSetting.equals("settings_content_header")) {
                ((LauncherActivity)getActivity()).setDrawerIndicatorEnabled(false);
            } else {
                ((LauncherActivity)getActivity()).setDrawerIndicatorEnabled(true);
            }
        }

        // An already added screen is detached and reattached so its view is rebuilt; otherwise it
        // is added to the content area.
        if (currentScreen.isAdded()) {
            transaction.detach(currentScreen).attach(currentScreen);

        } else {
            transaction.add(R.id.new_settings_content_area, currentScreen);
        }
        // commitAllowingStateLoss lets the switch go through even after the host state has been
        // saved.
        transaction.commitAllowingStateLoss();

        int titleResId = currentScreen.getTitleResId();

        // The phone header always gets the generic settings title; other screens set their own
        // title only if the id is positive, so 0 leaves the current title.
        if (ScreenUtil.isPhoneScreen(getContext()) && currentSetting.equals("settings_content_header")) {
            setTitle2(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
        } else if (titleResId > 0) {
            setTitle2(titleResId);
        }
    }

    public SettingsCallback getCallbacks() {
        return callbacks;
    }

    private void refreshOnResume() {
        // Runs only while resumed. A service screen rebinds its adapter before the content is set
        // up again.
        if (isResumed()) {
            if (currentScreen instanceof SettingsServiceFragment) {
                ((SettingsServiceFragment)currentScreen).bindAdapter();
            }

            setupContent();
        }
    }

    /**
     * Returns a new fragment for each known tag, and null for a null or unknown tag. For the
     * social tag, a signed-in US user gets the account screen and a screen log is sent; everyone
     * else gets the social screen.
     */
    private SettingsTitlableScreenFragment createScreen(String currentSetting) {
        SettingsTitlableScreenFragment screen = null;
        if (currentSetting != null) {
            if (currentSetting.equals("settings_content_header")) {
                screen = new SettingsHeaderScreenFragment();

            } else if (currentSetting.equals("settings_content_general")) {
                screen = new SettingsGeneralScreenFragment();

            } else if (currentSetting.equals("settings_content_channel")) {
                screen = new SettingsChannelsScreenFragment();

            } else if (currentSetting.equals("settings_content_social")) {
                if (RegionUtils.isUsRegion() && AccountManager.getInstance().isSignedIn()) {
                    ActionLogger.getInstance().sendScreenLog(ScreenID.SCREEN_SG25_ACCOUNT_SETTING, (ExecuteType) null);
                    screen = new SettingsAccountUsScreenFragment();
                } else {
                    screen = new SettingsSocialFragment();
                }

            } else if (currentSetting.equals("settings_content_sdks_social")) {
                screen = new SdksSettingsSocialFragment();

            } else if (currentSetting.equals("settings_content_device")) {
                screen = new RegisteredDeviceListFragment();

            } else if (currentSetting.equals("settings_content_about")) {
                screen = new SettingsAboutScreenFragment();

            } else if (currentSetting.equals("settings_content_watchlist")) {
                screen = new SettingsWatchListFragment();

            } else if (currentSetting.equals("settings_content_service")) {
                screen = new SettingsServiceFragment();

            } else if (currentSetting.equals("settings_content_pocket")) {
                screen = new SettingsPocketScreenFragment();

            } else if (currentSetting.equals("settings_content_wireless_transfer")) {
                screen = new SettingsTelvaLinScreenFragment();

            } else if (currentSetting.equals("settings_content_debug")) {
                screen = new SettingsDebugFragment();
            }
        }

        return screen;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a current screen, menu handling is left wholly to it and the base class is not
        // consulted.
        if (currentScreen != null) {
            return currentScreen.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected abstract void setupContent();

    public abstract void setTitle2(int resId);

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_fragment;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected String getServiceId(){
        return "service:sony.com:tvsideview:settings";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the support library's child fragment manager field through reflection.
        try {
            Field childFragmentManager   = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // Any reflection failure is rethrown unchecked.
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean onUpPressed() {
        return onBackPressed();
    }

    @Override
    protected boolean onBackPressed() {
        // On a phone, any screen other than the header goes back to the header and the press is
        // consumed. Otherwise false is returned so the caller handles it. Up presses follow the
        // same rule.
        boolean returnValue = false;

        if (ScreenUtil.isPhoneScreen(getContext()) && !currentScreen.getContentTag().equals("settings_content_header")) {
            showScreen("settings_content_header");
            returnValue = true;
        }

        return returnValue;
    }
}
