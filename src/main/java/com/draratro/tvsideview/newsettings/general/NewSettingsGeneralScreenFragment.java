/*
 * Shows the general settings list from R.xml.settings_general and handles its country, nickname,
 * sound effects and start function rows. Changes reported through onSettingsChanged reload the
 * rows and save the selected start function to the application's preference. settingsHelper lives
 * from onCreate to onDestroy and supplies the start function dialog as well as that row's summary
 * and locked state.
 */
package com.draratro.tvsideview.newsettings.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.startfunction.StartFunctionSelector;
import com.draratro.tvsideview.newsettings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.RefreshListOfChannelsActivity;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.StartFunctionUtil;

import java.util.Locale;

public class NewSettingsGeneralScreenFragment extends SettingsTitlableListScreenFragment implements SettingsChangeListener {
    /**
     * Handed to the start function dialog in place of this fragment.
     */
    SettingsChangeListener callback = new GeneralSettingsListener(this);
    StartFunctionSelector settingsHelper;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.settingsHelper = new StartFunctionSelector(getActivity());
    }

    @Override
    public void onDestroy() {
        // After release the helper is dropped, so bindItem and onSettingsChanged, which both use
        // it, must not run after this.
        this.settingsHelper.release();
        this.settingsHelper = null;
        super.onDestroy();
    }

    @Override
    protected int getItemsResId() {
        return R.xml.settings_general;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        String key = item.getKey();
        if ("country".equals(key)) {
            Intent intent = new Intent(getActivity(), RefreshListOfChannelsActivity.class);
            // The country row does not edit the country directly; it opens the channel refresh
            // activity with this extra.
            intent.putExtra("update_channels_key", "update_channels_from_country");
            getActivity().startActivity(intent);
        }
        if ("nickname".equals(key)) {
            GeneralPreferences.showNicknameDialog(getActivity(), this);
        }
        if ("soundeffects".equals(key)) {
            // The new value is the inverse of the row's check mark, and this fragment is passed as
            // the SettingsChangeListener.
            GeneralPreferences.setSoundEffectsEnabled(getActivity(), !item.isChecked(), this);
        }
        if ("startfunction".equals(key)) {
            this.settingsHelper.showSelectionDialog(this.callback);
        }
    }

    @Override
    protected void bindItem(SettingsItem item) {
        String key = item.getKey();
        if ("country".equals(key)) {
            String countryCode = ChannelSettings.getCountryCode();
            // With no stored country code the summary stays as it is. Otherwise the code is shown
            // as a country name in the default locale, e.g. "JP" becomes "Japan" on an English
            // device.
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }
            item.setSummary(new Locale("", countryCode).getDisplayCountry());
        }
        if ("nickname".equals(key)) {
            String nickname = GeneralPreferences.getNickname(getActivity());
            if (TextUtils.isEmpty(nickname)) {
                return;
            }
            item.setSummary(nickname);
        }
        if ("soundeffects".equals(key)) {
            item.setChecked(GeneralPreferences.isSoundEffectsEnabled(getActivity()));
        }
        if ("startfunction".equals(key)) {
            // The row is disabled while the selector reports itself locked.
            item.setEnabled(!this.settingsHelper.isLocked());
            item.setSummary(this.settingsHelper.getCurrentFunctionName());
        }
    }

    @Override
    public void onSettingsChanged() {
        reloadItems();
        Activity activity = getActivity();
        if (activity != null) {
            ((TvSideView) activity.getApplicationContext()).getStartFunctionPreference().save(StartFunctionUtil.convert(this.settingsHelper.getCurrentFunction()));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_GENERAL_SETTINGS;
    }
}
