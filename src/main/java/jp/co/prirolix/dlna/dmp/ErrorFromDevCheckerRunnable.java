/*
 * When run, passes the security code captured at construction to the player's error listener
 * through onErrorFromDevChecker.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class ErrorFromDevCheckerRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	final int security_extra;
	ErrorFromDevCheckerRunnable(DtcpIpMediaPlayer player, int security_extra) {
		this.player = player;
		this.security_extra = security_extra;
	}
	
	@Override
	public void run() {
        player.mErrorListener.onErrorFromDevChecker(security_extra);
	}
}
