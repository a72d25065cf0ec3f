package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.tvsideview.common.backoffice.toppicksad.TopPicksAd;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.socdm.d.adgeneration.ADG;

import app.policy.ConfigFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ad.TopPicksAdStandIn;

/**
 * An ad slot filled: with the vendor's ad list (stand-in) naming an ad for the service of the first
 * tab, top picks opens on that tab with the ad network's banner (stand-in) filled in its header.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPicksAdSlotTest {

    private final TopPicksAdStandIn adList = new TopPicksAdStandIn();
    private final String adUrl = ConfigFetcher.AD_URL;

    @After
    public void tearDown() {
        ConfigFetcher.AD_URL = adUrl;
        adList.stop();
    }

    @Test
    public void theFirstTabShowsTheBannerOfItsAd() throws Exception {
        adList.start();
        ConfigFetcher.AD_URL = adList.url();
        TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = TopPicksFunctionTest.openTopPicks();

        ADG banner = null;
        // The banner starts its ADG 200 ms after it is shown.
        for (int i = 0; i < 150 && banner == null; i++) {
            Thread.sleep(400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            banner = findFilledBanner(launcher.getWindow().getDecorView());
        }
        assertNotNull("no filled ad slot on the first tab", banner);
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
    }

    /** An ad list fetched once stands in the app's cache: after a restart with its host out of reach, it is read from there. */
    @Test
    public void anAdListThatCannotBeFetchedIsReadFromTheCache() throws Exception {
        adList.start();
        ConfigFetcher.AD_URL = adList.url();
        TopPicksFunctionTest.reloadTabList();
        TopPicksTabList.getInstance().getAdJsonObject(true);
        adList.stop();

        TopPicksFunctionTest.reloadTabList();
        TopPicksAd ad = TopPicksTabList.getInstance().getAdJsonObject(true);

        assertEquals(TopPicksAdStandIn.TOP_AD_ID, ad.top.getTopAd().adid);
        assertEquals(TopPicksAdStandIn.TOP_AD_ID, ad.getGenreBy(TopPicksAdStandIn.POPULAR_SERVICE_ID).getTopAd().adid);
    }

    private static ADG findFilledBanner(View view) {
        if (view instanceof ADG && ((ADG) view).getChildCount() > 0) {
            return (ADG) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ADG found = findFilledBanner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
