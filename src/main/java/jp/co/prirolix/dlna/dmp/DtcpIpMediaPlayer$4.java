package jp.co.prirolix.dlna.dmp;

/*package*/class DtcpIpMediaPlayer$4 implements Runnable {
	final DtcpIpMediaPlayer player;
	DtcpIpMediaPlayer$4(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        // The seek-complete listener must be set before this runs; there is no null check.
        player.mSeekCompleteListener.onSeekComplete(player.mMediaPlayer);
	}
}
