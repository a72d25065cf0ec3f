/*
 * Calls the player's seek-complete listener with the underlying media player read at run time.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class SeekCompleteRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	SeekCompleteRunnable(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        player.mSeekCompleteListener.onSeekComplete(player.mMediaPlayer);
	}
}
