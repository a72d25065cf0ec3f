/*
 * Exercises EspressoProvider through a ContentResolver: bulk insert, query, delete and update on
 * the trends URI, with an observer notified on update. One test compares a batch holding a failing
 * row on trends, where the whole batch is undone, with temp trends, where only that row is lost.
 * setUp registers the provider before every test, so each test reaches the provider through the
 * resolver it stores.
 */
package com.draratro.sel.espresso.tvsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recommendations (trends) are stored in and read back from the espresso provider. */
@RunWith(RobolectricTestRunner.class)
public class EspressoProviderTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(EspressoProvider.class,
                EspressoProviderContract.CONTENT_AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Minimal row with only trends_asset_id set; every other column is left out of the values.
     */
    private static ContentValues trend(String assetId) {
        ContentValues values = new ContentValues();
        values.put("trends_asset_id", assetId);
        return values;
    }

    /**
     * Returns the row count for a selection. Try-with-resources closes the cursor even if getCount
     * throws.
     */
    private int count(android.net.Uri uri, String selection, String... args) {
        try (Cursor cursor = mResolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void storedTrendsAreQueriedAndDeletedBySelection() {
        assertEquals(2, mResolver.bulkInsert(EspressoProviderContract.Trends.CONTENT_URI,
                new ContentValues[] {trend("a"), trend("b")}));

        assertEquals(1, count(EspressoProviderContract.Trends.CONTENT_URI, "trends_asset_id = ?", "b"));
        // Deleting a by selection removes one row, so a query with no selection then finds only b.
        assertEquals(1, mResolver.delete(EspressoProviderContract.Trends.CONTENT_URI,
                "trends_asset_id = ?", new String[] {"a"}));
        assertEquals(1, count(EspressoProviderContract.Trends.CONTENT_URI, null));
    }

    @Test
    public void aFailedRowRollsBackATrendsBatchButIsSkippedInTempTrends() {
        // The unknown column makes the insert of this row fail, while the row built by trend("a")
        // alone is valid.
        ContentValues bad = trend("x");
        bad.put("no_such_column", 1);

        // On trends the whole batch is rolled back. The count is 0 and the table stays empty, even
        // though a was valid.
        assertEquals(0, mResolver.bulkInsert(EspressoProviderContract.Trends.CONTENT_URI,
                new ContentValues[] {trend("a"), bad}));
        assertEquals(0, count(EspressoProviderContract.Trends.CONTENT_URI, null));

        // On temp trends the failing row is skipped and a is kept, so both the returned count and
        // the table hold 1.
        assertEquals(1, mResolver.bulkInsert(EspressoProviderContract.TempTrends.CONTENT_URI,
                new ContentValues[] {trend("a"), bad}));
        assertEquals(1, count(EspressoProviderContract.TempTrends.CONTENT_URI, null));
    }

    @Test
    public void anUpdateNotifiesTheObserversOfItsUri() {
        mResolver.insert(EspressoProviderContract.Trends.CONTENT_URI, trend("a"));
        // A one-element array lets the anonymous observer set a flag that the test can read after
        // update returns.
        final boolean[] changed = {false};
        mResolver.registerContentObserver(EspressoProviderContract.Trends.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });

        ContentValues values = new ContentValues();
        values.put("trends_asset_title", "News");
        assertEquals(1, mResolver.update(EspressoProviderContract.Trends.CONTENT_URI, values,
                "trends_asset_id = ?", new String[] {"a"}));
        assertTrue(changed[0]);
    }
}
