/*
 * Forwards the device checker's detection event to the player, passing security_extra to
 * invokeOnErrorFromDevChecker so it reaches the error path.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class DeviceCheckEventListenerImpl implements DeviceCheckManager.DeviceCheckEventListener {
	final DtcpIpMediaPlayer player;
	DeviceCheckEventListenerImpl(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
    @Override
	public void notifyDeviceDetected(int security_extra) {
		Log.d(DtcpIpMediaPlayer.TAG, "mSecEvtListener.notifyDeviceDetected() is called. security_extra="+security_extra);
		player.invokeOnErrorFromDevChecker(security_extra);
	}
}
