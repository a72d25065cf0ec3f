/*
 * Drives DmcPelneRaManager.browseAt end to end against a MediaServerStandIn and a
 * MediaRendererStandIn, which are started and stopped around each test. browseVideo reads item
 * "11"'s metadata through the loopback client. playOnTheRenderer binds a
 * LoopbackControlPoint.Service as UpnpServiceCp, initializes and refreshes the manager, calls
 * browseAt and polls until the ConnectCallback records a result. Each test compares the recorded
 * result codes and the renderer's action log. The cases are success with SetAVTransportURI and
 * Play, refusal when the sink lacks the video's profile, a Stop first when another controller is
 * playing, and an error code when the service cannot be bound.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.upnp.LoopbackControlPoint;
import jp.co.prirolix.upnp.UpnpLoopbackClient;
import jp.co.prirolix.upnp.cds.BrowseFlag;
import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaRendererStandIn;
import standin.dlna.MediaServerStandIn;

/** A media server's video sent to a renderer through the app's renderer manager. */
@RunWith(RobolectricTestRunner.class)
public class DmcPelneRaManagerTest {

    private final MediaServerStandIn server = new MediaServerStandIn();
    private final MediaRendererStandIn renderer = new MediaRendererStandIn();
    private final TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
    /**
     * Results in arrival order: 0 for success, the error code for an error, 1 for a cancel. Each
     * test expects exactly one entry.
     */
    private final List<Integer> results = new ArrayList<>();
    private final DmrConnectTask.ConnectCallback callback = new DmrConnectTask.ConnectCallback() {
        @Override
        public void onSuccess() {
            results.add(0);
        }

        @Override
        public void onError(int errorCode, int dlnaError) {
            // Only errorCode is recorded; dlnaError is dropped.
            results.add(errorCode);
        }

        @Override
        public void onCancel() {
            results.add(1);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Both devices start before each test and stop after it, in reverse order.
        server.start();
        renderer.start();
    }

    @After
    public void tearDown() throws Exception {
        renderer.stop();
        server.stop();
    }

    /** The metadata of the server's video "11", browsed from the server the setting points at. */
    private static BrowseMetadataInfo browseVideo() throws Exception {
        BrowseRequest request = new BrowseRequest("Browse");
        request.setObjectId("11");
        // With BROWSE_METADATA the request asks for object "11" itself rather than its children,
        // and the "*" filter asks for all of its properties.
        request.setBrowseFlag(BrowseFlag.BROWSE_METADATA);
        request.setFilter("*");
        return BrowseMetadataInfo.fromRawMetadata(
                UpnpLoopbackClient.browse(UpnpLoopbackClient.contentDirectoryControlUrl(), request));
    }

    /**
     * Sends the video to the stand-in renderer through the app's renderer manager, with the
     * control point service's native engine stood in by the renderer on loopback, and waits for
     * the result.
     */
    private void playOnTheRenderer(BrowseMetadataInfo video) throws Exception {
        Robolectric.setupContentProvider(LoopbackControlPoint.Devices.class, DmsProvider.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpnpServiceCp.class), new LoopbackControlPoint.Service());
        DmcPelneRaManager manager = app.getDmcPelneRaManager();
        manager.initialize();
        // Idling delivers the bind's connection callback, which is queued on the main looper,
        // before refresh and browseAt use the manager.
        shadowOf(Looper.getMainLooper()).idle();
        // As the launcher does when it comes back to the front: the renderer list is read again.
        manager.refresh();

        manager.browseAt(app, MediaRendererStandIn.UDN, "11", video, 0, callback);
        // Polls up to 1200 times, 50 ms apart, which is about a minute. Each pass idles the main
        // looper so callbacks posted there run, and the loop stops at the first recorded result.
        // If no result arrives, the loop just ends and the assertions below fail.
        for (int i = 0; i < 1200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Releases what initialize set up. This line is reached only if nothing above threw.
        manager.release();
    }

    @Test
    public void aVideoOfTheServerIsPlayedOnTheRendererTheControlPointFound() throws Exception {
        playOnTheRenderer(browseVideo());

        assertEquals(List.of(0), results);
        // The renderer logs each action it received. SetAVTransportURI is logged with its URI,
        // here the server's base URL followed by /media/11.
        assertEquals(List.of("SetAVTransportURI " + server.getBaseUrl() + "/media/11", "Play"), renderer.getActions());
    }

    @Test
    public void aVideoInAProfileTheRendererDoesNotListIsNotSentToIt() throws Exception {
        // Narrows the renderer's sink protocol info to two entries, which do not include the
        // video's profile.
        renderer.setSink("http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC,http-get:*:audio/mpeg:DLNA.ORG_PN=MP3");

        playOnTheRenderer(browseVideo());

        assertEquals(List.of(DmrConnectTask.RESULT_NO_SINK), results);
        // The refusal comes before any action reaches the renderer, so its log stays empty.
        assertEquals(List.of(), renderer.getActions());
    }

    @Test
    public void aRendererPlayingAnotherControllersVideoIsStoppedBeforeTheVideoIsSet() throws Exception {
        // Another controller on the network has the renderer playing its own video.
        LoopbackControlPoint.Service other = new LoopbackControlPoint.Service();
        // A separate LoopbackControlPoint.Service sets and plays a different URI on instance 0, so
        // the renderer's log starts with those two actions.
        other.setAVTransportURI(MediaRendererStandIn.UDN, 0, "http://127.0.0.1/other.mp4", "");
        other.play(MediaRendererStandIn.UDN, 0, "1");

        playOnTheRenderer(browseVideo());

        assertEquals(List.of(0), results);
        // The manager's Stop lands between the other controller's Play and its own
        // SetAVTransportURI.
        assertEquals(List.of("SetAVTransportURI http://127.0.0.1/other.mp4", "Play", "Stop",
                "SetAVTransportURI " + server.getBaseUrl() + "/media/11", "Play"), renderer.getActions());
    }

    @Test
    public void aRendererTheControlPointHasNotFoundIsRefused() throws Exception {
        BrowseMetadataInfo video = browseVideo();
        // The UPnP control point service runs the native DLNA stack, which this host has not.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));

        // With the binding refused, browseAt reports within a single idle of the main looper, so
        // no polling is done. The UDN is one that no device here has.
        app.getDmcPelneRaManager().browseAt(app, "uuid:renderer-not-found", "11", video, 30, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(-5), results);
    }
}
