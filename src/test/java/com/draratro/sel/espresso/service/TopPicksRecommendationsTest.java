package com.draratro.sel.espresso.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.csx.DradaTecServiceStandIn;

/**
 * Fetch and store recommendations: with top picks open, a refresh of a tab has the espresso service
 * fetch the feeds of the tab's video services from the metadata service stand-in and store their
 * works as that tab's trends.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPicksRecommendationsTest {

    /** Each final status the service sent for a feed, with the feed's trends stored as it was sent. */
    private final List<String> mFinalStatuses = new CopyOnWriteArrayList<String>();

    @Before
    public void openTopPicks() throws Exception {
        TVSEspressoService service = TopPicksFunctionTest.bindEspressoService();
        // the status receiver a bind hands the service; without a handler it hears each status on the
        // download thread, as it is sent
        service.onBind(new Intent().putExtra(TVSEspressoService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                String feed = data.getString("requestFeed");
                // 13: a piece downloaded, before the final status
                if (feed != null && data.getInt("responseErrorMessage") != 13) {
                    mFinalStatuses.add(feed + " " + resultCode + " " + ProcessorDbHelper.getInstance().countTrendsItems(feed));
                }
            }
        }));
        TopPicksFunctionTest.openTopPicks();
    }

    private static Trends trendsOf(String[] tab) {
        return ProcessorDbHelper.getInstance().getTrendsItems("trends_content_handler=?", tab, "trends_asset_title");
    }

    @Test
    public void theFirstTabsFeedIsStoredAsItsTrends() throws Exception {
        String[] tab = {"dux.TopPicksTab0Content"};
        // The tab's refresh: the top picks helper asks the bound service for the tab's contents.
        TopPicksServiceHelper.getInstance().fetchWithListener(tab[0], null, false, null);
        Trends trends = null;
        // up to a minute: the fetch runs on the service's threads, slow on a loaded machine
        for (int i = 0; i < 1200 && (trends == null || trends.data().size() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            trends = trendsOf(tab);
        }
        assertEquals(2, trends.data().size());
        assertEquals("Harbour Lights", trends.data().get(0).title());
        assertEquals("Night Train", trends.data().get(1).title());
    }

    /** The tab list drops the services the app does not show (Crackle, recommended): the tab stores its other service's works, and neither is fetched. */
    @Test
    public void servicesTheAppDoesNotShowAreNotFetched() throws Exception {
        String[] tab = {"dux.TopPicksTab1Content"};
        TopPicksServiceHelper.getInstance().fetchWithListener(tab[0], null, false, null);
        Trends trends = null;
        for (int i = 0; i < 1200 && (trends == null || trends.data().size() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            trends = trendsOf(tab);
        }
        assertEquals(2, trends.data().size());
        assertEquals(0, DradaTecServiceStandIn.shared().feedRequests("crackle"));
        assertEquals(0, DradaTecServiceStandIn.shared().feedRequests("recommended"));
    }

    /** A tab's refresh is reported, as done, once the tab's works are stored, so the tab shows them. */
    @Test
    public void aTabsRefreshIsReportedOnceItsFeedIsStored() throws Exception {
        String feed = "dux.TopPicksTab0Content";
        TopPicksServiceHelper.getInstance().fetchWithListener(feed, null, false, null);
        List<String> statuses = new ArrayList<String>();
        for (int i = 0; i < 1200 && statuses.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (String status : mFinalStatuses) {
                if (status.startsWith(feed + " ")) {
                    statuses.add(status);
                }
            }
        }
        // the feed, 0 (done) and its two works already stored
        assertEquals(feed + " 0 2", statuses.get(0));
    }
}
