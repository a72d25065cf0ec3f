/*
 * Checks that the launcher reports an expired remote-access registration only once a day. The
 * terms are accepted and a recorder is registered with remote play and the expiry marker. On
 * launch, a MessageDialogFragment must show the retrieval-failed message naming the recorder's
 * alias, followed by the see-list line. A second launch in the same run, on the same day, must
 * show no such fragment.
 */
package com.draratro.tvsideview.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A recorder registered for remote play whose remote access has expired: the launcher says so when
 * it starts, once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredDeviceDialogTest {

    @Test
    public void theLauncherTellsOfTheExpiredRecorderOnceADay() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // The image provider and the renderer-less DMS provider are set up so the launcher can
        // start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        // Accepting the terms first lets the launcher get past them to the device checks.
        app.onTermsAccepted();
        DeviceRecord recorder = new DeviceRecord("uuid:standin-recorder", false, new HashSet<>(), ClientType.DEDICATED_XSRS,
                new HashMap<>(), null);
        recorder.setDeviceType(DeviceType.UNDEFINED);
        // This alias is the argument formatted into the expected message below.
        recorder.setClientAliasName("Living room");
        recorder.setRemotePlayRegistered(true);
        // the relay's answer of an expired remote access: the unset marker
        recorder.setRemoteAccessExpireTimeInMillis(4294967295L);
        // Registering through the remote client manager puts the recorder where the launcher's
        // start-up check reads it.
        app.getRemoteClientManager().registerDevice(recorder, new HashSet<>());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The dialog is posted, so the main looper must run before the fragment can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        LauncherActivity.MessageDialogFragment shown = (LauncherActivity.MessageDialogFragment) launcher
                .getSupportFragmentManager().findFragmentByTag("MessageDialogFragment");
        assertNotNull("expiry not told", shown);
        TextView message = shown.getDialog().findViewById(R.id.dialog_text);
        // The expected text is the formatted failure message and the see-list string joined by one
        // newline.
        assertEquals(launcher.getString(R.string.msg_recording_retrieval_failed, "Living room") + "\n"
                + launcher.getString(R.string.IDMR_TEXT_SEE_LIST), message.getText().toString());

        // told today: the next start says nothing
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same tag is looked up on the second launcher, whose fragment manager is separate
        // from the first.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("MessageDialogFragment"));
    }
}
