package com.draratro.tvsideview.functions.tvsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.content2.StorageDirectories;
import app.recording.RecordingDao;
import broadcast.BroadcastInfoBuilder;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Play a title moved to the phone: the move player's intent (DtcpMoveLauncher, as the transferred
 * list sends it) opens the player activity it names, which hands the title's file in the app's
 * storage to the native AV core player (a device: the stand-in {@link ShadowAvCorePlayerNative}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAvCorePlayerNative.class)
public class MovedTitlePlayTest {

    @Test
    public void aMovedTitlePlaysFromItsFileOnThePhone() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class)); // no UPnP engine on the JVM
        // title 7 was moved to the phone's first storage by the player plug-in, as an MP4 file
        new RecordingDao(app).insertTransfer(new BroadcastInfoBuilder().setSourceType(7).setLabel("News")
                .setPriority(0).setHd(true).setSubtitle("0007").setRatingText("video/mp4"));

        Intent player = app.getDtcpMoveLauncher().buildMoveIntent(7, 0, "ARIB_TB");
        ResolveInfo target = app.getPackageManager().resolveActivity(player, 0);
        assertNotNull("no activity takes " + player.getAction(), target);
        assertEquals(MoveSonyPlayerActivity.class.getName(), target.activityInfo.name);
        ShadowAvCorePlayerNative.filePath = null; // (the player of an earlier test may have left its file)
        ActivityController<MoveSonyPlayerActivity> screen = Robolectric.buildActivity(MoveSonyPlayerActivity.class, player).setup();
        try {
            for (int i = 0; i < 1200 && ShadowAvCorePlayerNative.filePath == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(StorageDirectories.getInstance().getStorageDir(app, 0).getAbsolutePath() + "/0007/", ShadowAvCorePlayerNative.filePath);
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
