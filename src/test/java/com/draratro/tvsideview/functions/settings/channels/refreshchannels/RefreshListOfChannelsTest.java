package com.draratro.tvsideview.functions.settings.channels.refreshchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.squareup.picasso.PicassoProvider;

import channelsettings.ChannelListSettingsTest;
import dialogs.ChannelPickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.csx.DradaTecServiceStandIn;

/** Settings, Channels, refresh: the provider's lineup is loaded from the metadata service and stored, or the failure told. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListOfChannelsTest {

    @Test
    public void refreshLoadsTheProvidersLineupIntoTheChannelList() throws Exception {
        RefreshListOfChannelsActivity screen = refresh(DradaTecServiceStandIn.PROVIDER_ID);

        assertEquals(screen.getString(R.string.common_update_finished), ShadowToast.getTextOfLatestToast());
        EpgChannelCache cache = new EpgChannelCache(screen);
        assertEquals(4, cache.getEpgChannelListFromDb().size());
        assertTrue(cache.getEpgChannelListFromDb().getEpgChannel("ch4") != null);
    }

    /** A provider the service does not know: the refresh fails with the settings error and stores no lineup. */
    @Test
    public void aLineupTheServiceCannotGiveEndsInTheFailureMessage() throws Exception {
        RefreshListOfChannelsActivity screen = refresh("provider-unknown-to-the-service");

        // The screen's own failure toast is replaced at once by the loader's (one toast for the app).
        assertEquals(screen.getString(R.string.STRID_settings_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new EpgChannelCache(screen).isEmpty());
    }

    /**
     * Japan with no provider chosen yet: the refresh fetches the country's providers and, there being more than
     * one, lets the user pick one; the pick is the provider whose lineup the refresh then offers to load.
     */
    @Test
    public void withoutAProviderTheRefreshLetsTheUserPickOne() throws Exception {
        GuideFunctionTest.startIn("jp");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        ChannelListSettingsTest.tapChannelSetting((SettingsFragment) launcher.getCurrentFragment(), launcher.getString(2131821823));
        RefreshListOfChannelsActivity screen = Robolectric.buildActivity(RefreshListOfChannelsActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        long end = System.currentTimeMillis() + 60000; // the machine may be busy
        while (screen.getSupportFragmentManager().findFragmentByTag(ChannelPickerFragment.class.getSimpleName()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        AlertDialog picker = (AlertDialog) ((ChannelPickerFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ChannelPickerFragment.class.getSimpleName())).getDialog();
        assertEquals(2, picker.getListView().getCount());
        assertEquals("Tokyo", picker.getListView().getItemAtPosition(1).toString());

        Shadows.shadowOf(picker).clickOnItem(1);
        idle();
        assertEquals(DradaTecServiceStandIn.JAPAN_AREA_ID, screen.providerId);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** From the launcher's settings, Channels, refresh, OK on the dialog; returns the finished screen. */
    private static RefreshListOfChannelsActivity refresh(String provider) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        // Set-up chose the United States and a provider.
        PreferenceHolder.getDefaultPreferences().edit().putString(EpgPreferences.KEY_COUNTRY, "us")
                .putString(EpgPreferences.KEY_PROVIDER, provider).commit();
        ChannelListSettingsTest.tapChannelSetting((SettingsFragment) launcher.getCurrentFragment(), launcher.getString(2131821823));
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(RefreshListOfChannelsActivity.class.getName(), next.getComponent().getClassName());

        RefreshListOfChannelsActivity screen = Robolectric.buildActivity(RefreshListOfChannelsActivity.class, next).setup().get();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 60000; // the machine may be busy
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
