/*
 * Common task for loading a channel list, with outcome codes reported through the EpgResponse
 * argument.
 */
package com.draratro.txp.data.channel.loader;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannelList;

public interface ILoadChannelTask {
    /**
     * Implementations shown here return null on any failure or empty result and set the reason on
     * response.
     */
    EpgChannelList downloadChannelList(EpgResponse response);
}
