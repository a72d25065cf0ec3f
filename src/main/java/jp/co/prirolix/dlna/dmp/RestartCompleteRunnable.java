/*
 * Tells the restart listener that a restart finished, if a listener is set when run executes;
 * otherwise it does nothing.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class RestartCompleteRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	RestartCompleteRunnable(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        if (player.mOnRestartListener != null) {
        	player.mOnRestartListener.onRestartComplete();
        }
	}
}
