/*
 * Seeds an empty file in the app's files directory and one preference, then opens
 * DeleteCacheActivity with an updated country extra and presses OK on its dialog. It polls until
 * the process is marked killed. It then checks that the file and the preference are gone. The
 * data-deleted flag must be true, and the country must be the value passed in.
 */
package com.draratro.sel.espresso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.draratro.sel.espresso.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;

/** Clearing the cache: OK on the confirmation wipes the app's files and preferences and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCacheActivityTest {

    @Test
    public void okWipesAppDataKeepsOnlyTheDeletedFlagAndTheNewCountry() throws Exception {
        // An empty file is enough: the check is only whether it still exists afterwards.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trends.db");
        new FileOutputStream(saved).close();
        AppConfig.getSharedPreference().edit().putString("some_setting", "x").commit();

        // The gb passed here is the country the preferences must hold once everything else is
        // wiped.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("KEY_UPDATED_COUNTRY", "gb");
        Robolectric.buildActivity(DeleteCacheActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the image cache is emptied on a background task whose result comes back on the main thread
        for (int i = 0; i < 3000 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(saved.exists());
        assertFalse(AppConfig.getSharedPreference().contains("some_setting"));
        assertTrue(AppConfig.getSharedPreference().getBoolean(AppConfig.SHARED_PREFERENCE_DATA_DELETED, false));
        assertEquals("gb", AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_TVS_COUNTRY, null));
    }
}
