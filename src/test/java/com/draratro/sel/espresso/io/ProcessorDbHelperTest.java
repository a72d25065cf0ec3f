/*
 * Runs ProcessorDbHelper's save-then-publish path against a real EspressoProvider. Three items are
 * saved as temp trends for one tab and published with a whitelist holding only youtube. The
 * youtube item and the one naming no provider survive, and netflix is dropped. Reading the tab
 * back sorted by title gives Drama A, then Drama C.
 */
package com.draratro.sel.espresso.io;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.tvsprovider.EspressoProvider;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Storing recommendations for a top picks tab: fetched items are saved as temp trends and published
 * to the tab's trends, keeping only the allowed providers (and items naming none).
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessorDbHelperTest {

    /**
     * Builds an item whose id and title are both the given title, tied to the top picks tab 2
     * handler and ending 3600000 ms (one hour) after now.
     */
    private static Processor.tempTrendsItem item(String title, String provider) {
        Processor.tempTrendsItem item = new Processor.tempTrendsItem();
        item.trends_asset_id = title;
        item.trends_asset_title = title;
        item.trends_asset_provider = provider;
        item.trends_group = "recording.reminder";
        item.trends_content_handler = "dux.TopPicksTab2Content";
        item.trends_endtime = System.currentTimeMillis() + 3600000L;
        return item;
    }

    @Test
    public void savedItemsArePublishedToTheTabWithTheProviderWhitelist() {
        // The provider must be registered under its authority before the helper's resolver can
        // reach any table.
        Robolectric.setupContentProvider(EspressoProvider.class, EspressoProviderContract.CONTENT_AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ProcessorDbHelper helper = ProcessorDbHelper.getInstance();
        helper.setContentResolver(context.getContentResolver());
        String tab = "dux.TopPicksTab2Content";

        assertEquals(0, helper.saveTempTrendsItems(Arrays.asList(
                item("Drama A", "youtube"), item("Drama B", "netflix"), item("Drama C", null)), tab, context));
        assertEquals(0, helper.publishTrendsTable(tab, new String[] {"youtube"}, context));

        // Sorting by trends_asset_title fixes the order, so index 0 is Drama A and index 1 is
        // Drama C.
        Trends trends = helper.getTrendsItems("trends_content_handler=?", new String[] {tab}, "trends_asset_title");
        assertEquals(2, trends.data().size());
        assertEquals("Drama A", trends.data().get(0).title());
        assertEquals("Drama C", trends.data().get(1).title());
    }
}
