package com.draratro.tvsideview.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's install referrer broadcast reaches the manifest's receiver, which keeps the referrer
 * in the app's settings; a later broadcast with an empty referrer leaves it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class GAInstallReferrerReceiverTest {

    @Test
    public void installReferrerIsKeptInTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_medium=banner"));
        RegisteredTv.waitFor(() -> prefs.contains(AppPreferences.INSTALL_REFERRER));
        assertEquals("utm_source=store&utm_medium=banner", prefs.getString(AppPreferences.INSTALL_REFERRER, null));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store&utm_medium=banner", prefs.getString(AppPreferences.INSTALL_REFERRER, null));
    }

    /** A referrer broadcast without any extras (another app may send one) is ignored, the app does not crash. */
    @Test
    public void aReferrerBroadcastWithoutExtrasIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains(AppPreferences.INSTALL_REFERRER));
    }
}
