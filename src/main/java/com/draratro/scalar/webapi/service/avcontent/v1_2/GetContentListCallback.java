/*
 * Callback handler whose returnCb is handed the resulting content list as a Content array.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Content;

public interface GetContentListCallback extends CallbackHandler
{
	// アプリ作成者が実装する
	void returnCb(Content[] result);
}
