package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording5.RecordingInfo;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.squareup.picasso.PicassoProvider;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import download.storage.DownloadDatabase;
import download.storage.DownloadTaskDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.scalar.TvStandIn;

/**
 * Transfer a recording to the phone: on a recorded title's detail screen, the transfer button
 * reads the title's copy for mobiles from the recorder found on the network and, once confirmed,
 * starts the DTCP initialisation, whose device check refuses (no Google Play services on this
 * host): the screen says so and no transfer is queued.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedTitleTransferTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
        DownloadDatabase.instance = null;
        DownloadTaskDao.database = null;
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void aConfirmedTransferOfTheMobileCopyStopsAtTheDtcpDeviceCheck() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // no UPnP engine (no native library on the JVM), so no renderers
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        tv.setRecorder(true);
        tv.setMobileCopy(true);
        DeviceRecord recorder = RecordedTitlePlayTest.recorderOnWifi(app, tv);
        recorder.setAvVideoAutoSync(true); // the recorder makes copies for mobiles
        RecordingInfo title = new RecordingInfo();
        title.title = "0x0000000001c"; // the 28th title on the recorder's disk
        title.episodeTitle = "News";
        title.channelId = "NHK G";
        title.recordedPath = "2026-12-14T20:00:00+09:00";
        title.subtitle = "MOB"; // recorded with its copy for mobiles
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), Collections.singletonList(title), true);

        Bundle args = new Bundle();
        args.putInt("ARG_INFO_ID", 1);
        args.putString("ARG_UUID", recorder.getUuid());
        args.putString("detail_title", "News");
        args.putSerializable("service", DetailConfig.Service.EPG);
        args.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        Intent intent = new Intent(app, DetailActivity.class).putExtra("fragment_bundle", args);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.secondary_button).performClick();
        // The recorder's metadata names the copy-once copy for mobiles: the transfer moves it.
        DialogFragment confirm = waitForDialog(activity, null);
        assertNotNull("no transfer confirmation", confirm);
        assertEquals(activity.getString(R.string.MSG_75_1), messageOf(confirm));

        // The DTCP initialisation checks the device first: there are no Google Play services here.
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        DialogFragment refusal = waitForDialog(activity, confirm);
        assertNotNull("no answer to the transfer", refusal);
        assertEquals(activity.getString(R.string.common_google_play_service_unavailable), messageOf(refusal));
        assertEquals(0, new DownloadTaskDao(app).getActiveTasks().size());
    }

    private static String messageOf(DialogFragment dialog) {
        android.widget.TextView message = dialog.getDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static DialogFragment waitForDialog(FragmentActivity activity, DialogFragment previous) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f != previous && ((DialogFragment) f).getDialog() != null) {
                    return (DialogFragment) f;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
