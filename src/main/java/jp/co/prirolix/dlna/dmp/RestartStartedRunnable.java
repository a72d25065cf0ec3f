/*
 * Tells the restart listener that a restart began, if a listener is set when run executes;
 * otherwise it does nothing.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class RestartStartedRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	RestartStartedRunnable(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        if (player.mOnRestartListener != null) {
        	player.mOnRestartListener.onRestartStarted();
        }
	}
}
