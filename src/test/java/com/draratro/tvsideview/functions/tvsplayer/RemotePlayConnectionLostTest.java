package com.draratro.tvsideview.functions.tvsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import app.dialog.RelayWarningTest;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.telepathy.anytime.core.ShadowRemoteAccessEngine;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.scalar.TvStandIn;

/**
 * A recording played away from home over remote access: the player listens for the loss of the
 * phone's data connection, which the remote access manager's DataConnectionEventBinder reports;
 * when the phone loses its network, the player shows that the remote access connection was lost,
 * and its OK ends the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draratro.telepathy", shadows = {ShadowAvCorePlayerNative.class,
        ShadowRemoteAccessEngine.Core.class, ShadowRemoteAccessEngine.Listener.class,
        ShadowRemoteAccessEngine.Containers.class, RecordedTitlePlayTest.PlayServices.class,
        RecordedTitlePlayTest.ContentProtection.class})
public class RemotePlayConnectionLostTest {

    private final TvStandIn tv = new TvStandIn();

    @After
    public void tearDown() {
        RelayWarningTest.leave(tv);
    }

    @Test
    public void losingTheDataConnectionDuringARemotePlayShowsItAndEndsThePlayer() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity detail = RelayWarningTest.playFromAway(app, tv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] player = new ShadowActivity.IntentForResult[1];
        RegisteredTv.waitFor(() -> player[0] != null
                || (player[0] = shadowOf(detail).getNextStartedActivityForResult()) != null);
        ShadowAvCorePlayerNative.dlnaDuration = -1; // (the player of an earlier test may have left its duration)
        ActivityController<RecProgramSonyPlayerActivity> screen =
                Robolectric.buildActivity(RecProgramSonyPlayerActivity.class, player[0].intent).setup();
        try {
            RecProgramSonyPlayerActivity activity = screen.get();
            // it plays the title's copy for mobiles, carried over the relay
            RegisteredTv.waitFor(() -> ShadowAvCorePlayerNative.dlnaDuration >= 0);

            // the phone loses its network: the system reports no connectivity
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            RegisteredTv.waitFor(() -> activity.errorDialog != null && activity.errorDialog.isShowing());
            TextView message = activity.errorDialog.findViewById(R.id.sony_player_activity_base_id1);
            assertEquals(app.getString(R.string.irs_message_remote_access_data_connection_disconnectedErrorDialog),
                    message.getText().toString());

            activity.errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the player did not end", activity.isFinishing());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
