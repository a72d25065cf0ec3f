package com.draratro.txp.data;

/**
 * The type of content.
 *
 */
public enum MediaType {
	/**
	 * ALL<br>
	 * すべてのコンテンツ種別。
	 */
	ALL,
	
	/**
	 * TV<br>
	 * TV番組コンテンツ。
	 */
	TV;
}
