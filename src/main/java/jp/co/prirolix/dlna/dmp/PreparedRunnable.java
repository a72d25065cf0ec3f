/*
 * Calls the player's prepared listener with the underlying media player read at run time.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class PreparedRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	PreparedRunnable(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        player.mPreparedListener.onPrepared(player.mMediaPlayer);
	}
}
