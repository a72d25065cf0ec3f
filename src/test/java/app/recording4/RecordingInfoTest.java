/*
 * Reads a recorder reply with RecordingInfoJsonConverter and checks that keys missing from the
 * JSON take defaults and that an explicit JSON null reads as null. It then writes the same object
 * back with toJson and checks that the null fields are left out of the request rather than
 * written.
 */
package app.recording4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recording order read from a recorder reply and written back into a request. */
@RunWith(RobolectricTestRunner.class)
public class RecordingInfoTest {

    @Test
    public void missingKeysTakeTheDefaultsAndAbsentStringsStayOut() throws Exception {
        // The reply carries only uri, id, durationSec and an explicit null mode; the reply's "id"
        // key lands in recordingId.
        JSONObject reply = new JSONObject("{\"uri\":\"tv:isdbt?id=1\",\"id\":\"r7\",\"durationSec\":1800,\"mode\":null}");

        RecordingInfo info = RecordingInfo.RecordingInfoJsonConverter.INSTANCE.fromJson(reply);

        assertEquals("recording", info.type);
        assertEquals("tv:isdbt?id=1", info.uri);
        assertEquals("r7", info.recordingId);
        assertEquals(1800, info.durationSec.intValue());
        assertEquals("DR", info.quality);
        assertEquals(-1, info.videoIndex.intValue());
        // JSON null reads as absent.
        assertNull(info.mode);

        JSONObject request = RecordingInfo.RecordingInfoJsonConverter.INSTANCE.toJson(info);
        assertEquals("r7", request.getString("id"));
        assertEquals("DR", request.getString("quality"));
        // Neither the null mode nor the never-set title appears as a key in the written request.
        assertFalse(request.has("mode"));
        assertFalse(request.has("title"));
    }
}
