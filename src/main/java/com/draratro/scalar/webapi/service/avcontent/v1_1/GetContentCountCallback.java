/*
 * Callback handler whose returnCb is handed a single ContentCount object as its result.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentCount;

public interface GetContentCountCallback extends CallbackHandler
{
	// アプリ作成者が実装する
	void returnCb(ContentCount result);
}
