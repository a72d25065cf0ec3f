/*
 * Callback that receives the TimeInfo parsed from a successful getCurrentTime reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo;

public interface GetCurrentTime$GetCurrentTimeListener extends BaseListener {
	void onCompleted(TimeInfo timeInfo);
}
