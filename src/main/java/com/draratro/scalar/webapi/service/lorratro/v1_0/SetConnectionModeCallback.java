/*
 * Callback handler whose returnCb is handed a single ConnectionMode object as its result.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.ConnectionMode;

public interface SetConnectionModeCallback extends CallbackHandler
{
	// アプリ作成者が実装する
	void returnCb(ConnectionMode result);
}
