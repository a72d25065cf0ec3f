/*
 * Fetches item 12's metadata with BROWSE_METADATA through browseItem, then checks how
 * ContentVideoItem picks its target resource. Picking by a known profile selects resource 0, whose
 * URI downloads exactly as many bytes as its reported size. Picking by a profile the item lacks
 * throws PrepMatchingFailedException and leaves the earlier target in place.
 */
package jp.co.prirolix.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prirolix.upnp.UpnpLoopbackClient;
import jp.co.prirolix.upnp.cds.BrowseFlag;
import jp.co.prirolix.upnp.cds.BrowseRequest;
import standin.dlna.MediaServerStandIn;

/** Play or download an item: its resource is chosen by profile and fetched whole. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    private final MediaServerStandIn mServer = new MediaServerStandIn();

    @Before
    public void setUp() throws Exception {
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Builds a metadata browse for one object id and parses the reply as a ContentVideoItem under
     * the server's UDN.
     */
    private ContentVideoItem browseItem(String id) throws Exception {
        BrowseRequest request = new BrowseRequest("Browse");
        request.setObjectId(id);
        request.setBrowseFlag(BrowseFlag.BROWSE_METADATA);
        return new ContentVideoItem(MediaServerStandIn.UDN,
                UpnpLoopbackClient.browse(UpnpLoopbackClient.contentDirectoryControlUrl(), request));
    }

    @Test
    public void resourceChosenByItsProfileIsFetchedWhole() throws Exception {
        ContentVideoItem item = browseItem("12");

        // Selecting by MediaServerStandIn.PROFILE must land on the item's first resource, which
        // assertSame checks by identity.
        item.setTargetRes(MediaServerStandIn.PROFILE);
        Res target = item.getTargetRes();
        assertSame(item.getRes(0), target);

        // Downloads the whole resource through its URI; the byte count must equal the size given
        // in the metadata.
        byte[] content = UpnpLoopbackClient.getBytes(target.getUri().toString());
        assertEquals(target.getSize(), content.length);
    }

    @Test
    public void aProfileNoResourceHasIsRefusedAndKeepsTheTarget() throws Exception {
        ContentVideoItem item = browseItem("12");
        // A target is chosen by index first, so the failed selection below has an earlier choice
        // to keep.
        item.setTargetRes(0);
        try {
            // Item 12 does not offer this profile, so setTargetRes must throw; the test fails if
            // it returns.
            item.setTargetRes("MPEG_TS_SD_JP_ISO");
            fail("a profile the item lacks was accepted");
        } catch (PrepMatchingFailedException expected) {
        }
        // The index stays at 0 after the refusal.
        assertEquals(0, item.getTargetResIndex());
    }
}
