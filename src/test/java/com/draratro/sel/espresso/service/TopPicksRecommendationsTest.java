package com.draratro.sel.espresso.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fetch and store recommendations: with top picks open, a refresh of the first tab has the espresso
 * service fetch the tab's video service feed from the metadata service stand-in and store its works
 * as that tab's trends.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPicksRecommendationsTest {

    @Test
    public void theFirstTabsFeedIsStoredAsItsTrends() throws Exception {
        // Robolectric binds no service by itself: the bind hands out the binder of a created service.
        Application app = RuntimeEnvironment.getApplication();
        TVSEspressoService service = Robolectric.buildService(TVSEspressoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TVSEspressoService.class), service.onBind(new Intent()));
        TopPicksFunctionTest.openTopPicks();
        String[] tab = {"dux.TopPicksTab0Content"};
        // The tab's refresh: the top picks helper asks the bound service for the tab's contents.
        TopPicksServiceHelper.getInstance().fetchWithListener(tab[0], null, false, null);
        Trends trends = null;
        for (int i = 0; i < 200 && (trends == null || trends.data().size() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            trends = ProcessorDbHelper.getInstance().getTrendsItems("trends_content_handler=?", tab, "trends_asset_title");
        }
        assertEquals(2, trends.data().size());
        assertEquals("Harbour Lights", trends.data().get(0).title());
        assertEquals("Night Train", trends.data().get(1).title());
    }
}
