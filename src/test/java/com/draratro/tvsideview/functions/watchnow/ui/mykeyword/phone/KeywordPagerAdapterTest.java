/*
 * Tests that a page the keyword pager adapter builds after a change to the keyword settings in
 * shared preferences shows the keyword now at that position, not the one it showed before.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordPagerAdapterTest {

    /** After the first keyword is deleted, the first page is built for the keyword now first. */
    @Test
    public void aPageBuiltAfterADeleteShowsTheKeywordNowAtItsPosition() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        // The order lists keys in page order, and each key holds a title, so page 0 is Soccer and
        // page 1 is Tennis.
        prefs.edit().putString("dux.KeywordOrder", "a,b").putString("a", "Soccer").putString("b", "Tennis").commit();
        KeywordPagerAdapter adapter = new KeywordPagerAdapter(activity, activity.getSupportFragmentManager(),
                new ViewPager(activity), null);
        // Page 0 is built once before the delete, so the check below covers a position that was
        // already built.
        adapter.getItem(0);

        prefs.edit().putString("dux.KeywordOrder", "b").remove("a").commit();
        // Runs whatever the preference change posted to the main thread before page 0 is built
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        // With the order now "b", page 0 maps to key b, whose title is Tennis.
        assertEquals("Tennis", ((KeywordTrendsFragment) adapter.getItem(0)).keywordTitle);
    }
}
