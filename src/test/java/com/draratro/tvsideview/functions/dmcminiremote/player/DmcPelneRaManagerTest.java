package com.draratro.tvsideview.functions.dmcminiremote.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.upnp.UpnpLoopbackClient;
import jp.co.prirolix.upnp.cds.BrowseFlag;
import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaServerStandIn;

/** A media server's video sent to a renderer through the app's renderer manager. */
@RunWith(RobolectricTestRunner.class)
public class DmcPelneRaManagerTest {

    private final MediaServerStandIn server = new MediaServerStandIn();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void aRendererTheControlPointHasNotFoundIsRefused() throws Exception {
        BrowseRequest request = new BrowseRequest("Browse");
        request.setObjectId("11");
        request.setBrowseFlag(BrowseFlag.BROWSE_METADATA);
        request.setFilter("*");
        BrowseMetadataInfo video = BrowseMetadataInfo.fromRawMetadata(
                UpnpLoopbackClient.browse(UpnpLoopbackClient.contentDirectoryControlUrl(), request));
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // The UPnP control point service runs the native DLNA stack, which this host has not.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        final List<Integer> errors = new ArrayList<>();

        app.getDmcPelneRaManager().browseAt(app, "uuid:renderer-not-found", "11", video, 30, new DmrConnectTask.ConnectCallback() {
            @Override
            public void onSuccess() {
                errors.add(0);
            }

            @Override
            public void onError(int errorCode, int dlnaError) {
                errors.add(errorCode);
            }

            @Override
            public void onCancel() {
                errors.add(1);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(-5), errors);
    }
}
