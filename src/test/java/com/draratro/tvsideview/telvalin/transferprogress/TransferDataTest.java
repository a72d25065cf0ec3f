/*
 * Tests how TransferData, built from the DIDL-Lite metadata of one browsed recording, chooses
 * between the recording's two resources: the MPEG2 HD broadcast and the MP4 copy for mobiles. Each
 * test parses the same metadata through transferOf. The first test reads which resource and size
 * the transfer takes, before and after setFlag(true). The second checks that the copy-once
 * recording is moved and must be unlocked.
 */
package com.draratro.tvsideview.telvalin.transferprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which resource of a browsed recording a transfer takes. */
@RunWith(RobolectricTestRunner.class)
public class TransferDataTest {

    // A copy-once HD broadcast (MPEG2) and its copy-once MP4 for mobiles.
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:av=\"urn:schemas-sony-com:av\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
            + "<item id=\"RC/0001\" parentID=\"RC\" restricted=\"1\"><dc:title>News</dc:title>"
            + "<av:COGCount>1</av:COGCount>"
            + "<res protocolInfo=\"http-get:*:application/x-dtcp1;DTCP1HOST=192.0.2.1;DTCP1PORT=5990;CONTENTFORMAT=video/mpeg"
            + ":DLNA.ORG_PN=DTCP_MPEG_TS_JP_T;DLNA.ORG_FLAGS=00001000000000000000000000000000;DTCP.COM_FLAGS=C0\""
            + " duration=\"0:30:00\" bitrate=\"2500000\" dlna:cleartextSize=\"4500000000\">http://192.0.2.1/hd.ts</res>"
            + "<res protocolInfo=\"http-get:*:application/x-dtcp1;DTCP1HOST=192.0.2.1;DTCP1PORT=5990;CONTENTFORMAT=video/mp4"
            + ":DLNA.ORG_PN=DTCP_AVC_MP4_BP_VGA_30_AAC;DLNA.ORG_FLAGS=00001000000000000000000000000000;DTCP.COM_FLAGS=C0\""
            + " duration=\"0:30:00\" bitrate=\"300000\" dlna:cleartextSize=\"600000000\">http://192.0.2.1/mobile.mp4</res>"
            + "</item></DIDL-Lite>";

    /**
     * Parses the metadata into BrowseMetadataInfo and wraps it with a title, a path, and the host
     * and port that equal DTCP1HOST and DTCP1PORT in both res entries.
     */
    private static TransferData transferOf(String didl) {
        return new TransferData(BrowseMetadataInfo.fromRawMetadata(didl), "News", "/rec/0001", "192.0.2.1", 5990);
    }

    @Test
    public void theCopyForMobilesIsTransferredUnlessTheRecorderTranscodes() {
        TransferData data = transferOf(DIDL);

        // Without the flag, the MP4 resource is taken, so the size is its cleartextSize of
        // 600000000 bytes rather than the HD stream's 4500000000.
        assertFalse(data.isHd());
        assertEquals(600000000L, data.getSize());

        // Setting the flag switches the transfer to the MPEG2 resource; the asserts below read
        // isHd and getFileSize after the switch.
        data.setFlag(true);

        assertTrue(data.isHd());
        assertEquals(4500000000L, data.getFileSize());
    }

    @Test
    public void copyOnceContentIsMovedAndNeedsUnlocking() {
        TransferData data = transferOf(DIDL);

        // The item carries COGCount 1 as copy-once content, which the test expects to be moved
        // rather than copied, and to need unlocking first.
        assertTrue(data.isMove());
        assertTrue(data.requiresUnlock());
    }
}
