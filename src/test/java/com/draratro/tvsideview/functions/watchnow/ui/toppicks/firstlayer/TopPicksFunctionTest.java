package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.txp.csx.CsxConfig;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import app.feature.DefaultFeatureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.csx.DradaTecServiceStandIn;

/** Open top picks: the launcher's top picks show the tabs of the metadata service's list. */
@RunWith(RobolectricTestRunner.class)
public class TopPicksFunctionTest {

    @Test
    public void topPicksShowTheTabsOfTheServiceList() throws Exception {
        LauncherActivity launcher = openTopPicks();
        TabLayout tabs = launcher.getTabLayout();
        for (int i = 0; i < 100 && tabs.getTabCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(0).getText().toString());
        assertEquals("Movies", tabs.getTabAt(1).getText().toString());
    }

    /** Robolectric binds no service by itself: the bind hands out the binder of a created espresso service. */
    public static void bindEspressoService() {
        Application app = RuntimeEnvironment.getApplication();
        TVSEspressoService service = Robolectric.buildService(TVSEspressoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TVSEspressoService.class), service.onBind(new Intent()));
    }

    /** Starts the launcher on top picks, its metadata client pointed at the shared stand-in (UK). */
    public static LauncherActivity openTopPicks() throws Exception {
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setGnAvailableCountries(Collections.singleton("gb"));
        new EpgPreferences().saveCountry("gb");
        app.onTermsAccepted();
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:toppicks");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof TopPicksFragment);
        return launcher;
    }
}
