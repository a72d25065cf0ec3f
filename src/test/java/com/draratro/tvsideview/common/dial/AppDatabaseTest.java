/*
 * Exercises the application's DIAL AppDatabase. App lists are stored per device uuid with
 * replaceApps, searched by name, and read back per uuid. The test checks three things: hidden apps
 * are left out of name search, a second replaceApps swaps that uuid's whole list while another
 * uuid's list stays, and the stored Music Unlimited package is not returned.
 */
package com.draratro.tvsideview.common.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.draratro.tvsideview.common.TvSideViewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DIAL app lists: a device's list is replaced whole, and name search skips hidden apps. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Sets only id, name, hidden flag and device uuid; actions are left as AppInfo creates them.
     */
    private static AppInfo app(String id, String name, boolean hidden, String uuid) {
        AppInfo info = new AppInfo();
        info.setId(id);
        info.setName(name);
        info.setHidden(hidden);
        info.setDeviceUuid(uuid);
        return info;
    }

    @Test
    public void deviceListIsReplacedAndSearchSkipsHiddenApps() {
        TvSideViewApplication application = (TvSideViewApplication) RuntimeEnvironment.getApplication();
        AppDatabase db = application.getDialManager();

        List<AppInfo> tvApps = new ArrayList<>();
        tvApps.add(app("com.example.tube", "Tube Player", false, "uuid:tv"));
        tvApps.add(app("com.example.tubeold", "Old Tube", true, "uuid:tv"));
        tvApps.add(app(DialAppConstants.PACKAGE_MUSIC_UNLIMITED, "Music", false, "uuid:tv"));
        // Three rows are stored for the TV: one visible app, one hidden app and the Music
        // Unlimited package.
        db.replaceApps("uuid:tv", tvApps);
        List<AppInfo> recorderApps = new ArrayList<>();
        recorderApps.add(app("com.example.tube", "Tube Player", false, "uuid:recorder"));
        db.replaceApps("uuid:recorder", recorderApps);

        // The lowercase query is expected to match "Tube Player" on both devices, giving 2
        // results, while the hidden "Old Tube" is skipped.
        List<AppInfo> found = db.searchByName("tube");
        assertEquals(2, found.size());
        for (AppInfo info : found) {
            assertEquals("Tube Player", info.getName());
        }
        // The Music Unlimited row is stored but never read back.
        assertEquals(2, db.getByUuid("uuid:tv").size());

        List<AppInfo> newTvApps = new ArrayList<>();
        newTvApps.add(app("com.example.news", "News", false, "uuid:tv"));
        // Only the TV's list is replaced here; the recorder's single row should stay as it was.
        db.replaceApps("uuid:tv", newTvApps);

        assertEquals(1, db.getByUuid("uuid:tv").size());
        assertEquals("com.example.news", db.getByUuid("uuid:tv").get(0).getId());
        assertEquals(1, db.getByUuid("uuid:recorder").size());
        // The helper never sets actions, yet the app found by search is expected to list start.
        assertTrue(db.searchByName("news").get(0).getActions().contains(ActionType.start));
    }
}
