package com.draratro.csx.metafrontclient;

import java.util.List;

/**
 * channelListId更新インタフェース
 */
public interface ChannelListIdUpdater {

	/**
	 * channelListId更新方法
	 * @param updatedChannelZipcodes アップデートされたquery parameterのリスト
	 * @return 更新後のchannelListId
	 */
	String getChannelListId(List<String> updatedChannelZipcodes);
}
