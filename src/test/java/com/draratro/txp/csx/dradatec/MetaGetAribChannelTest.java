/*
 * Checks how MetaGetAribChannel.Converter maps a metadata Channel to an ARIB section: the original
 * network id is carried over, while the remote control key id is expected to stay 0 and not take
 * the network id.
 */
package com.draratro.txp.csx.dradatec;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Japanese channels read from the metadata service into ARIB sections. */
@RunWith(RobolectricTestRunner.class)
public class MetaGetAribChannelTest {

    @Test
    public void theNetworkIdIsNotTakenForTheRemoteKey() {
        Channel channel = new Channel();
        channel.id = "bs-101";
        channel.serviceId = 101;
        channel.originalNetworkId = 4;
        channel.transportStreamId = 16625;
        channel.order = 1;
        ResultArray<Channel> found = new ResultArray<>();
        found.add(channel);

        MetaGetAribChannel.AribChannel.AribSection section =
                MetaGetAribChannel.Converter.from(found).channels.get(0).arib.get(0);

        assertEquals(4, section.aribOriginalNetworkId);
        // The network id here is 4, so a key id of 0 shows the converter did not fill the key from
        // it.
        assertEquals(0, section.aribRemoteControlKeyId);
    }
}
