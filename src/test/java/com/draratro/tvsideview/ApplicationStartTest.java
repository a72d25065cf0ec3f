package com.draratro.tvsideview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
}
