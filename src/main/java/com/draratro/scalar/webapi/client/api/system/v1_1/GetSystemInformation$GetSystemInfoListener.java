/*
 * Callback that receives the SystemInfo built from a successful getSystemInformation reply.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

public interface GetSystemInformation$GetSystemInfoListener extends BaseListener {
	void onCompleted(SystemInfo info);
}
