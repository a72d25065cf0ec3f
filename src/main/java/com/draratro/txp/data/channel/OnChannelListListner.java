package com.draratro.txp.data.channel;

import com.draratro.txp.data.EpgResponse;

/**
 * ChannelCsxDao passes a null list on error codes, so check the response first.
 */
public interface OnChannelListListner {
	/**
	 * Called with the result of fetching the channel list.
	 */
	public void onFetched(EpgResponse response, EpgChannelList epgChannelList);
}
