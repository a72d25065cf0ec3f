package com.draratro.tvsideview.functions.settings.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import app.feature.DefaultFeatureProvider;
import app.profile.ProfilePreferences;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;
import ui.widgets.ListItem;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.csx.DradaTecServiceStandIn;

/**
 * Edit favourites: in Japan, Settings, General, Profile lists the genres of the top picks' favourite
 * genre service; a genre ticked there is stored as a favourite when the page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteGenresSettingsTest {

    /** The profile store is process-wide (a static of ProfilePreferences): later tests start without a profile. */
    @After
    public void tearDown() {
        ProfilePreferences.prefs.edit().remove(ProfilePreferences.sexKey).remove(ProfilePreferences.birthKey)
                .remove(ProfilePreferences.genresKey).commit();
    }

    @Test
    public void aGenreTickedOnTheProfilePageIsStoredAsAFavourite() throws Exception {
        // the tab list loads for this app (in Japan), as in a new process
        TopPicksFunctionTest.reloadTabList();
        TvSideView app = GuideFunctionTest.startIn("jp");
        // The profile was entered at first run, with no favourite genre.
        ProfilePreferences.setSex(ProfilePreferences.buildSexOptions(app, false).get(0));
        ProfilePreferences.setBirth("1980");
        ProfilePreferences.setFavoriteGenres(Collections.<String>emptyList());

        // The top picks were shown once: their tabs are kept.
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:toppicks");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 1200 && launcher.getTabLayout().getTabCount() < 6; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(6, launcher.getTabLayout().getTabCount());

        // Settings (as the navigation opens them), General, Profile.
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_GENERAL);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (GeneralSettingsFragment.PROFILE_KEY.equals(((ListItem) row.getTag()).getLinkUrl())) {
                list.performItemClick(row, i, i);
            }
        }
        SettingsProfileScreenActivity profile = Robolectric.buildActivity(SettingsProfileScreenActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        // The genres appear once the page has loaded them; "Anime" is ticked and the page is left.
        for (int i = 0; i < 1200 && profile.getStatusText().getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(50);
        }
        CheckBox anime = profile.getServiceTable().getChildAt(0).findViewById(R.id.profile_setting_service_right);
        assertEquals("Anime", anime.getText().toString());
        anime.performClick();
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertTrue(profile.isFinishing());
        List<String> favourites = ProfilePreferences.getFavoriteGenres();
        assertEquals(Collections.singletonList(DradaTecServiceStandIn.GENRE_ID_PREFIX + "anime"), favourites);
    }

    /** Left before it has listed the genres, the page keeps the stored favourites (it saves only what it listed). */
    @Test
    public void leavingBeforeTheGenresAreListedKeepsTheStoredFavourites() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        new EpgPreferences().saveCountry("jp");
        ProfilePreferences.setSex(ProfilePreferences.buildSexOptions(app, false).get(0));
        ProfilePreferences.setBirth("1980");
        List<String> stored = Collections.singletonList(DradaTecServiceStandIn.GENRE_ID_PREFIX + "drama");
        ProfilePreferences.setFavoriteGenres(stored);

        // as Settings, General, Profile opens it
        Intent intent = new Intent(app, SettingsProfileScreenActivity.class)
                .putExtra(SettingsProfileScreenActivity.EXTRA_SCREEN_TYPE, ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_SETTINGS);
        SettingsProfileScreenActivity profile = Robolectric.buildActivity(SettingsProfileScreenActivity.class, intent).setup().get();
        profile.onBackPressed();

        assertTrue(profile.isFinishing());
        assertEquals(stored, ProfilePreferences.getFavoriteGenres());
    }

    /** Outside Japan, where movie ads play, Settings, General offers the movie ad autoplay choice. */
    @Test
    public void outsideJapanTheMovieAdAutoplayChoiceOpens() throws Exception {
        GuideFunctionTest.startIn("gb");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_GENERAL);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (GeneralSettingsFragment.MOVIE_AD_AUTOPLAY_KEY.equals(((ListItem) row.getTag()).getLinkUrl())) {
                assertFalse(((ListItem) row.getTag()).isDisabled());
                list.performItemClick(row, i, i);
            }
        }
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
