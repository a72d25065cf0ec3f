/*
 * Builds a USB content item from a getContentList 1.2 JSON object whose fileSizeByte is above the
 * int range, and checks the field keeps it exactly.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** Reading the items of a getContentList 1.2 answer. */
public class GetContentListTest {

    @Test
    public void aUsbRecordingOverTwoGigabytesKeepsItsSize() throws Exception {
        final GetContentList$UsbContent usb = new GetContentList$UsbContent(
                new JSONObject("{\"uri\":\"usb:recStorage?id=1\",\"fileSizeByte\":3500000000}"));
        // 3500000000 is above Integer.MAX_VALUE (2147483647), so the assertion holds only if the
        // size is kept as a long and not narrowed to int.
        assertEquals(3500000000L, usb.fileSizeByte);
    }
}
