/*
 * Intent filter matching the DlnaProxy connected and disconnected actions, built holding a
 * reference to its SoapUtil.
 */
package com.draratro.tvsideview.common.soap;

import android.content.IntentFilter;

class SoapUtil$1 extends IntentFilter {

	final SoapUtil soapUtil;

	SoapUtil$1(SoapUtil soapUtil) {
		this.soapUtil = soapUtil;
		addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnConnected");
		addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnDisconnected");
	}
}
