package com.draratro.tvsideview.functions.remote.fullremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.infoserver.PlaybackOnInfoServerService;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.util.ThreadPoolExecutorWrapper;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.prirolix.upnp.LoopbackControlPoint;
import standin.dlna.HomeTheatreStandIn;

/**
 * Switch a home theatre's input from the full remote: the inputs its info server lists show on
 * the full remote, and the one tapped is played on its renderer; an info server that does not
 * answer leaves the remote without inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoServerInputsTest {

    private final HomeTheatreStandIn mBdv = new HomeTheatreStandIn();

    @Before
    public void setUp() throws Exception {
        mBdv.start();
    }

    @After
    public void tearDown() throws Exception {
        mBdv.stop();
    }

    @Test
    public void theInfoServersInputsShowOnTheFullRemoteAndTheTappedOneIsPlayed() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RemoteActivity activity = openRemote(app, connected(app));
        RegisteredTv.waitFor(() -> labels(activity.getWindow().getDecorView()).size() == HomeTheatreStandIn.INPUTS.size());
        assertEquals(HomeTheatreStandIn.INPUTS, labels(activity.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the inputs' row measures nothing", find(activity.getWindow().getDecorView(), "HDMI2").getHeight() > 0);

        ((View) find(activity.getWindow().getDecorView(), "HDMI2").getParent()).performClick();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull("the input not handed to the playback service", jobs.getPendingJob(PlaybackOnInfoServerService.JOB_ID));

        // The service runs the work the tap enqueued (its intent, as the info server input builds
        // it: the server, its inputs container and the input's position), bound to the control point.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpnpServiceCp.class),
                new ComponentName(app, UpnpServiceCp.class), new LoopbackControlPoint.Service());
        PlaybackOnInfoServerService service = Robolectric.buildService(PlaybackOnInfoServerService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        service.onHandleWork(PlaybackOnInfoServerService.createIntent(app, HomeTheatreStandIn.SERVER_UDN,
                HomeTheatreStandIn.INPUTS_CONTAINER, HomeTheatreStandIn.INPUTS.indexOf("HDMI2")));
        assertEquals(List.of("SetAVTransportURI " + mBdv.inputUri("HDMI2"), "Play"), mBdv.renderer().getActions());
    }

    @Test
    public void reloadedInputsReplaceTheShownOnesOnlyOnTheUiThread() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RemoteActivity activity = openRemote(app, connected(app));
        RegisteredTv.waitFor(() -> labels(activity.getWindow().getDecorView()).size() == HomeTheatreStandIn.INPUTS.size());
        FullRemoteBaseFragment remote = (FullRemoteBaseFragment) activity.remoteLayout.fragments.get(0);

        // The inputs asked for again: while the pool fetches them (the main looper not yet run),
        // the list the remote shows is left whole; the new ones then replace it.
        long done = ThreadPoolExecutorWrapper.EXECUTOR.getCompletedTaskCount();
        remote.inputsClient.loadInputs();
        long end = System.currentTimeMillis() + 60000;
        while ((ThreadPoolExecutorWrapper.EXECUTOR.getCompletedTaskCount() == done
                || ThreadPoolExecutorWrapper.EXECUTOR.getActiveCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(HomeTheatreStandIn.INPUTS.size(), remote.items.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeTheatreStandIn.INPUTS.size(), remote.items.size());
    }

    @Test
    public void anInfoServerThatDoesNotAnswerLeavesTheFullRemoteWithoutInputs() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeviceRecord record = connected(app);
        mBdv.silenceInfoServer();
        RemoteActivity activity = openRemote(app, record);
        FullRemoteBaseFragment remote = (FullRemoteBaseFragment) activity.remoteLayout.fragments.get(0);
        assertTrue(remote.inputsClient instanceof AsyncInputsClient);
        // The input list is asked for on the app's pool: the info server is looked for in the
        // control point's device list twice (before and after a search) and does not answer; then
        // the list is answered, empty.
        RegisteredTv.waitFor(() -> mBdv.getRefusedRequests() >= 2 && ThreadPoolExecutorWrapper.EXECUTOR.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labels(activity.getWindow().getDecorView()).isEmpty());
        assertTrue(remote.rowViews.isEmpty());
    }

    /**
     * The home theatre registered earlier (its record made from its description, controlled over
     * UNR) and the phone on Wi-Fi; discovery finds it, on which the app connects to it, and the
     * app finds its info server among the media servers the control point lists.
     */
    private DeviceRecord connected(TvSideView app) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the native UPnP engine's device list and ContentDirectory store, stood in over loopback
        Robolectric.setupContentProvider(LoopbackControlPoint.Devices.class, DmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(LoopbackControlPoint.Cds.class, DlnaCdsStore.AUTHORITY);
        RecordedTitlePlayTest.phoneOnWifi(app);
        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceIdentity found = UpnpObserver.createDevice(HomeTheatreStandIn.UDN, "127.0.0.1", mBdv.location());
        DeviceRecord record = detection.createRecord(detection.parseDeviceDescription(found), ClientType.DEDICATED_UNR, null);
        app.getRemoteClientManager().registerDevice(record, new HashSet<>());
        new LastControlDeviceStore(app).setLastControlDevice(record.getUuid());
        detection.upnpListener.onDeviceFound(found);
        RegisteredTv.waitFor(() -> app.getRemoteClientManager().getUnrClient(record.getUuid()).isConnected()
                && HomeTheatreStandIn.SERVER_UDN.equals(DeviceRecordUtils.getServiceUrl(record, SsdpServiceType.MediaServer)));
        assertEquals(DeviceType.BDV6G, record.getDeviceType());
        return record;
    }

    private static RemoteActivity openRemote(TvSideView app, DeviceRecord record) {
        Intent intent = new Intent(app, RemoteActivity.class).putExtra("EXTRA_UUID", record.getUuid());
        return Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    /** The labels of the inputs shown, in order. */
    private static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (view.getId() == R.id.full_remote_input_item_label && view.isShown()) {
            labels.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels.addAll(labels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return labels;
    }

    private static TextView find(View view, String label) {
        if (view.getId() == R.id.full_remote_input_item_label && label.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
