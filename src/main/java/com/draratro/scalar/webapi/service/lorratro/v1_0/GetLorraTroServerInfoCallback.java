package com.draratro.scalar.webapi.service.lorratro.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.LorraTroServerInfo;

/**
 * Application-implemented handler; returnCb receives the LorraTroServerInfo result.
 */
public interface GetLorraTroServerInfoCallback extends CallbackHandler
{
	// アプリ作成者が実装する
	void returnCb(LorraTroServerInfo result);
}
