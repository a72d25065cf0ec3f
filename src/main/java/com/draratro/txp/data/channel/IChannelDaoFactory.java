/*
 * Declares access to a default IChannelDao plus a release call.
 */
package com.draratro.txp.data.channel;

public interface IChannelDaoFactory {
	public IChannelDao getDefaultDao();

	public void release();
}
