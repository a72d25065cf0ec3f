/*
 * Callback handler whose returnCb takes no arguments, so it carries no result.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface SendMessageCallback extends CallbackHandler
{
	// アプリ作成者が実装する
	void returnCb();
}
