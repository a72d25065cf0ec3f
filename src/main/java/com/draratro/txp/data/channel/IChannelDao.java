package com.draratro.txp.data.channel;

import com.draratro.txp.data.MediaType;
import com.draratro.txp.data.NetworkType;

/**
 * Both methods return nothing; results arrive through the OnChannelListListner callback.
 */
public interface IChannelDao {

	/**
	 * 指定の放送種別のチャンネルリストを取得する。
	 * @param networkType 放送種別
	 * @param mediaType 対象データ
	 * @param listner 完了コールバック
	 */
	public void fetchChannelList(NetworkType networkType, MediaType mediaType, OnChannelListListner listner);
	
	/**
	 * チャンネルリストを取得する。
	 * @param listner 完了コールバック
	 */
	void fetchChannelList(OnChannelListListner listner);
	
}
