/*
 * Round-trips device records and input-port relations through JsonDeviceRecordCodec. Each test
 * builds a value, serializes it, parses the result and checks that selected fields survive. The
 * demo record for index 0 is the base, with an HDMI input port or the 4K flag added.
 */
package com.draratro.tvsideview.common.devicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.common.connection.DemoDeviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Device records: a record is built, stored in its JSON form and read back as it was. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordStorageTest {

    @Test
    public void demoRecordSurvivesTheStoredForm() {
        DeviceRecord record = DemoDeviceFactory.createDemoDeviceRecord(0);
        InputPorts.InputPort hdmi = new InputPorts.InputPort();
        hdmi.name = "HDMI 1";
        hdmi.label = "Recorder";
        hdmi.type = "hdmi";
        hdmi.id = "extInput:hdmi?port=1";
        List<InputPorts.InputPort> ports = new ArrayList<>();
        ports.add(hdmi);
        // Attaching a port list makes the round trip also cover the nested input-port objects.
        record.setInputPorts(ports);

        JsonDeviceRecordCodec codec = new JsonDeviceRecordCodec();
        DeviceRecord read = codec.parseDeviceRecord(codec.serializeDeviceRecord(record));

        // These expected values come from the demo factory's record for index 0; this test sets
        // none of them.
        assertEquals("uuid:com.draratro.tvsideview.unr.demo", read.getUuid());
        assertEquals("Demo Player", read.getDisplayName());
        assertEquals(ClientType.DEDICATED_UNR, read.getClientType());
        assertTrue(read.isDemoDevice());
        assertEquals(1, read.getInputPorts().size());
        // Of the port's four fields, only its id is compared after parsing.
        assertEquals("extInput:hdmi?port=1", read.getInputPorts().get(0).id);
    }

    @Test
    public void fourKSupportSurvivesTheStoredForm() {
        DeviceRecord record = DemoDeviceFactory.createDemoDeviceRecord(0);
        // The flag is set explicitly, so the check below shows that the codec writes and reads it.
        record.setIs4KSupported(true);

        JsonDeviceRecordCodec codec = new JsonDeviceRecordCodec();
        DeviceRecord read = codec.parseDeviceRecord(codec.serializeDeviceRecord(record));

        assertTrue(read.is4KSupported());
    }

    @Test
    public void inputRelationsSurviveTheStoredForm() {
        InputPorts.DeviceDescriptor relations = new InputPorts.DeviceDescriptor();
        // Maps an input id to the uuid of the device on that input; after parsing, the same id is
        // looked up.
        relations.setInput("extInput:hdmi?port=2", "uuid:recorder");

        JsonDeviceRecordCodec codec = new JsonDeviceRecordCodec();
        InputPorts.DeviceDescriptor read = codec.parseInputPortMap(codec.serializeInputPortMap(relations));

        assertEquals("uuid:recorder", read.getInput("extInput:hdmi?port=2"));
    }
}
