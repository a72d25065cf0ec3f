/*
 * When run, passes the captured what and extra, along with the player's current underlying media
 * player, to the error listener.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class ErrorRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	final int what, extra;
	ErrorRunnable(DtcpIpMediaPlayer player, int what, int extra) {
		this.player = player;
		this.what = what;
		this.extra = extra;
	}
	
	@Override
	public void run() {
        player.mErrorListener.onError(player.mMediaPlayer, what, extra);
	}
}
