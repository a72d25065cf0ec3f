package com.draratro.tvsideview.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import app.epg2.GuideFunctionTest;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.TvSideView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back on the main screen outside the guide countries, with no device registered: the home
 * function (top picks) is not offered there and the launcher falls back to its first function,
 * which is no remote without a device, so no device list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherBackTest {

    @Test
    public void backWithoutADeviceOpensNoDeviceList() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        app.onTermsAccepted();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("service:sony.com:tvsideview:settings",
                ((FunctionFragment) launcher.getCurrentFragment()).getFunctionId());
        Dialog before = ShadowDialog.getLatestDialog();

        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog after = ShadowDialog.getLatestDialog();
        assertTrue("a device list opened", after == before || !after.isShowing());
    }
}
