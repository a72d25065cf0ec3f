package com.draratro.tvsideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts: the Application comes up from the manifest with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsWithTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.draratro.tvsideview", app.getPackageName());
        assertEquals("TV SideView", app.getString(R.string.app_name));
    }

    @Test
    public void applicationStartUpRan() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TvSideViewApplication);
        TvSideViewApplication tvs = (TvSideViewApplication) app;
        assertTrue(tvs.isInitialized());
        // Start-up opened the device database and created the IR device registry on it.
        assertNotNull(DeviceDbAccessor.getInstance().dbHelper);
        assertNotNull(tvs.getDataManager());
    }
}
