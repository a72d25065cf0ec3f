/*
 * Drives the General settings list: nickname, profile, sound effects, start function and movie ad
 * autoplay. updateItem refreshes items from UserNameDialog, DefaultFeatureProvider and
 * MovieAdProvider, and a tap opens the matching dialog or screen. When a dialog reports a change
 * through a NameChangeListener, the list is reloaded and the new value is reported to the action
 * log. Both providers exist only between onCreate and onDestroy, and item updates and taps rely on
 * that window.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.util.ScreenIdResolver;

import app.settings.ListSettingsFragment;
import ui.widgets.ListItem;
import app.feature.DefaultFeatureProvider;

public class GeneralSettingsFragment extends ListSettingsFragment
        implements UserNameDialog.NameChangeListener {

    public static final String TAG = "f";

    public static final String NICKNAME_KEY = "nickname";

    public static final String PROFILE_KEY = "profile";

    public static final String SOUND_EFFECTS_KEY = "soundeffects";

    public static final String START_FUNCTION_KEY = "startfunction";

    public static final String MOVIE_AD_AUTOPLAY_KEY = "movieadautoplay";

    /**
     * Created in onCreate and cleared in onDestroy. It supplies the start function title, EPG
     * availability and the start function choice dialog.
     */
    public DefaultFeatureProvider settingsStore;

    public MovieAdProvider movieAdProvider = null;

    /**
     * When true, the host activity is finished the next time this fragment pauses.
     */
    public boolean pendingRestart = false;

    /**
     * Runs after the movie ad choice is saved. It reloads the list so the new label shows, then
     * logs the chosen value.
     */
    public UserNameDialog.NameChangeListener movieAdChangeListener = new UserNameDialog.NameChangeListener() {
        @Override
        public void onNameChanged() {
            reloadItems();
            reportMovieAdValue();
        }
    };

    /**
     * Routes the start function dialog's callback to onNameChanged, which reloads the items and
     * logs the new default feature.
     */
    public UserNameDialog.NameChangeListener startFunctionListener = new UserNameDialog.NameChangeListener() {
        @Override
        public void onNameChanged() {
            GeneralSettingsFragment.this.onNameChanged();
        }
    };

    private void finishActivity() {
        // Skips finish when there is no activity or the activity is already finishing, so finish
        // is not requested twice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onNameChanged() {
        reloadItems();
        ActionLogManager manager = getActionLogger();
        if (manager != null) {
            // The default feature is mapped to a ScreenID so the log records which screen the app
            // now starts on.
            ScreenID label = ScreenIdResolver.resolveScreenId(settingsStore
                    .getDefaultFeature());
            manager.reportChangeDefaultFeature(label);
        }
    }

    @Override
    public String getFragmentTag() {
        return "settings_content_general";
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_GENERAL;
    }

    @Override
    public int getListKey() {
        return R.xml.settings_general;
    }

    @Override
    public void updateItem(ListItem item) {
        String key = item.getLinkUrl();
        if (NICKNAME_KEY.equals(key)) {
            String name = UserNameDialog.getSavedName(getActivity());
            // An empty or missing saved name leaves the item's existing subtitle in place.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            item.setSubtitle(name);
        }
        if (PROFILE_KEY.equals(key)) {
            if(!CountryChecks.isJapan()) {
                // ProfileScreen is only open in Japan.
                item.setDisabled(true);
            }
        }
        if (SOUND_EFFECTS_KEY.equals(key)) {
            item.setChecked(UserNameDialog.isOptionEnabled(getActivity()));
        }
        if (START_FUNCTION_KEY.equals(key)) {
            // The start function can only be changed while EPG is enabled, and its subtitle always
            // shows the current choice.
            item.setDisabled(!settingsStore.isEpgEnabled());
            item.setSubtitle(settingsStore.getDefaultFeatureTitle());
        }
        if (MOVIE_AD_AUTOPLAY_KEY.equals(key)) {
            // Disabled where the provider reports the country as unavailable, but the item still
            // shows the selected label.
            if (!movieAdProvider.isAvailableInCountry()) {
                item.setDisabled(true);
            }
            item.setSubtitle(movieAdProvider.getSelectedLabel());
        }
    }

    @Override
    public void onItemSelected(ListItem item) {
        String key = item.getLinkUrl();
        if (NICKNAME_KEY.equals(key)) {
            UserNameDialog.showNameDialog(getActivity(), this);
        }
        if (PROFILE_KEY.equals(key)) {
            Intent intent = new Intent(getActivity(), SettingsProfileScreenActivity.class);
            intent.putExtra("profile_settings_screen_type", ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_SETTINGS);
            getActivity().startActivity(intent);
        }
        if (SOUND_EFFECTS_KEY.equals(key)) {
            // The new state is the inverse of the current check mark, so each tap toggles the
            // option. This fragment is passed in as the listener for the follow-up refresh.
            boolean isEnable = !item.isChecked();
            UserNameDialog.applyOption(getActivity(), isEnable, this);
        }
        if (START_FUNCTION_KEY.equals(key)) {
            settingsStore.showFeatureDialog(startFunctionListener);
        }
        if (MOVIE_AD_AUTOPLAY_KEY.equals(key)) {
            movieAdProvider.showDialog(movieAdChangeListener);
        }
    }

    public final ActionLogManager getActionLogger() {
        Context context = getActivity();
        // Returns null while the fragment has no activity, and callers check for that before
        // logging.
        if (context == null) {
            return null;
        }
        return ((TvSideView) context.getApplicationContext()).getActivityLog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsStore = new DefaultFeatureProvider(getActivity());
        movieAdProvider = new MovieAdProvider(getActivity());
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the providers are dropped, so no dialog outlives the
        // fragment.
        settingsStore.dismissDialog();
        settingsStore = null;
        movieAdProvider.dismissDialog();
        movieAdProvider = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRestart) {
            finishActivity();
        }
    }

    /**
     Passes the current movie ad setting to the action log.
     */
    public final void reportMovieAdValue() {
        ActionLogManager manager = getActionLogger();
        if (manager != null) {
            manager.reportMovieAdChoose(movieAdProvider.getSelectedValue());
        }
    }
}
