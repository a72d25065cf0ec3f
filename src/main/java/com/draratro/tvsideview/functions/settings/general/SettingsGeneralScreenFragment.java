/*
 * Runs the general settings list, which reads and edits user preferences. The
 * StartFunctionSettings and MovieAdSettings helpers are created in onCreate and released in
 * onDestroy, so they are usable only between those calls. prepareItem sets each row's enabled
 * state, summary, check mark or hidden flag by key. onItemSelected launches activities, opens the
 * nickname and CTA dialogs, toggles sound effects, or attaches listeners to the helpers. Changes
 * come back through onSettingsChanged, which reloads the list and logs the start function, and
 * finishOnPause lets other code close the activity on the next pause.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.csx.metafrontclient.util.DevLog;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.util.ConnectivityUtils;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.startfunction.StartFunctionSettings;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.items.SettingsItem;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.RefreshListOfChannelsActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.StartFunctionLogUtil;

import java.util.Locale;

public class SettingsGeneralScreenFragment extends SettingsTitlableListScreenFragment implements UserPreferences.Listener {

    private static final String countryKey = "country";
    private static final String nicknameKey = "nickname";
    private static final String profileKey = "profile";
    private static final String soundEffectsKey = "soundeffects";
    private static final String startFunctionKey = "startfunction";
    private static final String ctaKey = "cta";
    private static final String movieAdAutoPlayKey = "movieadautoplay";

    private static final String logTag = SettingsGeneralScreenFragment.class.getSimpleName();

    StartFunctionSettings startFunctionSettings;
    private MovieAdSettings movieAdSettings = null;
    /**
     * This package-private flag is not set to true within this class. When it is true, the next
     * onPause finishes the host activity.
     */
    boolean finishOnPause = false;
    /**
     * Built at field initialization with this fragment, and attached to movieAdSettings only when
     * the movie ad row is tapped.
     */
    private UserPreferences.Listener movieAdListener = new MovieAdListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFunctionSettings = new StartFunctionSettings(getActivity());
        movieAdSettings = new MovieAdSettings(getActivity());
    }

    @Override
    public void onDestroy() {
        // After this point both helpers are released and null, so prepareItem and the listeners
        // may only run between onCreate and onDestroy.
        startFunctionSettings.release();
        startFunctionSettings = null;
        movieAdSettings.release();
        movieAdSettings = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is checked after super.onPause, so the activity finishes only as the screen
        // leaves the foreground.
        if (finishOnPause) {
            finishActivity();
        }
    }

    @Override
    protected int getListId() {
        return R.xml.settings_general;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        String key = item.getKey();

        if (countryKey.equals(key)) {
            final Intent intent = new Intent(getActivity(), RefreshListOfChannelsActivity.class);
            // This extra asks RefreshListOfChannelsActivity for a country-driven channel update.
            intent.putExtra("update_channels_key", "update_channels_from_country");
            getActivity().startActivity(intent);
        }

        if (nicknameKey.equals(key)) {
            UserPreferences.showNicknameDialog(getActivity(), this);
        }

        if (profileKey.equals(key)) {
            final Intent intent = new Intent(getActivity(), SettingsProfileScreenActivity.class);
            intent.putExtra("profile_settings_screen_type", ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_SETTINGS);
            getActivity().startActivity(intent);
        }

        if (soundEffectsKey.equals(key)) {
            // The new value is the inverse of the row's current check state. Passing this makes
            // the fragment the listener for the change.
            boolean enabled = !item.isChecked();
            UserPreferences.setSoundEffectsEnabled(getActivity(), enabled, this);
        }

        if (startFunctionKey.equals(key)) {
            // Tapping this row only registers startFunctionListener; what follows is up to
            // StartFunctionSettings.
            startFunctionSettings.setListener(startFunctionListener);
        }

        if (ctaKey.equals(key)) {
            showCtaDialog();
        }

        if (movieAdAutoPlayKey.equals(key)) {
            DevLog.d(logTag, "onSettingsItemClick : movie ad setting");
            movieAdSettings.setListener(movieAdListener);
        }
    }

    private void showCtaDialog() {
        // Returns early when the activity is missing or finishing. Otherwise show() is called on
        // whatever CtaDialog.show returns.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        CtaDialog.show(getActivity(), new CtaDialogListener(this)).show();
    }

    final void finishActivity() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        String key = item.getKey();

        if (countryKey.equals(key)) {
            // The row is enabled before the empty check, so an unset country leaves it enabled
            // with no summary.
            item.setEnabled(true);

            String countryCode = ChannelsUtils.getCurrentCountry();
            // This return leaves prepareItem entirely. That is harmless because each call handles
            // one item, and the keys are distinct.
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }

            // A fixed marker value maps to a resource string. Any other value is treated as a
            // region code, so "JP" shows as Japan, named in the default locale's language.
            if ("other_country_code".equals(countryCode)) {
                item.setSummary(getString(com.draratro.beamly.R.string.IDMR_TEXT_OTHER_COUNTRY));

            } else {
                final Locale locale = new Locale("", countryCode);
                item.setSummary(locale.getDisplayCountry());
            }
        }

        if (nicknameKey.equals(key)) {
            String nickname = UserPreferences.getNickname(getActivity());
            // An empty nickname leaves the summary untouched.
            if (TextUtils.isEmpty(nickname)) {
                return;
            }
            item.setSummary(nickname);
        }

        // setEnabled is called only outside the EPG region as reported by RegionUtils; inside it,
        // the row is not touched.
        if (profileKey.equals(key) && !RegionUtils.isEpgRegion()) {
            item.setEnabled(true);
        }

        if (soundEffectsKey.equals(key)) {
            item.setChecked(UserPreferences.isSoundEffectsEnabled(getActivity()));
        }

        if (startFunctionKey.equals(key)) {
            item.setEnabled(startFunctionSettings.isEnabled());
            item.setSummary(startFunctionSettings.getStatusText());
        }

        // Hidden when no network is reported.
        if (ctaKey.equals(key) && !ConnectivityUtils.isNetworkAvailable(getActivity())) {
            addHiddenItem(item);
        }

        if (movieAdAutoPlayKey.equals(key)) {
            // This check can only enable the row. With autoplay off, the enabled state is left as
            // is, but the summary is always refreshed.
            if (movieAdSettings.isAutoPlayOn()) {
                item.setEnabled(true);
            }
            item.setSummary(movieAdSettings.getSummary());
        }
    }

    /**
     * Although it is declared below prepareItem, this is an instance field, so it is created with
     * the fragment before any method runs.
     */
    UserPreferences.Listener startFunctionListener = new StartFunctionListener(this);

    final void updateMovieAdSettings() {
        // Nothing is logged when there is no activity.
        ActionLogger actionLogger = getActionLogger();
        if (actionLogger != null) {
            actionLogger.logMovieAdSettings(movieAdSettings.getAutoPlayLogValue());
        }
    }

    private ActionLogger getActionLogger() {
        Activity activity = getActivity();
        // The cast requires the application context to be TvSideView.
        return activity == null ? null : ((TvSideView) activity.getApplicationContext()).getActionLogger();
    }

    @Override
    public void onSettingsChanged() {
        // The list reloads first so it shows the new values. The start-function value is then
        // logged on every change, whichever setting changed.
        reload();

        ActionLogger actionLogger = getActionLogger();
        if (actionLogger != null) {
            actionLogger.logStartFunction(StartFunctionLogUtil.getLogValue(startFunctionSettings.getStartFunction()));
        }
    }

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_GENERAL_SETTINGS;
    }

    @Override
    public String getContentId() {
        return "settings_content_general";
    }

}
