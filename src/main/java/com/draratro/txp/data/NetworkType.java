package com.draratro.txp.data;

/**
 * 番組のネットワーク種別を示す種類。<br>
 * The type of network classification.
 *
 */
public enum NetworkType {
	
	/**
	 * All<br>
	 * すべての放送種別を示す。
	 */
	All,
	
	/**
	 * ChannelTypeMapper turns each value into the broadcast-type code used to filter channel
	 * lists.
	 */
	Digital,
	
	BS,
	
	CS,
	
	BS4K,
	
	CS4K,
	
	SKP,
	
	Satellite;
}
