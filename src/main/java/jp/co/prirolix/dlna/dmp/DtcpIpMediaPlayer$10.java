package jp.co.prirolix.dlna.dmp;

/*package*/class DtcpIpMediaPlayer$10 implements Runnable {
	final DtcpIpMediaPlayer player;
	DtcpIpMediaPlayer$10(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
        // The restart listener may be unset; the callback is then skipped.
        if (player.mOnRestartListener != null) {
        	player.mOnRestartListener.onRestartStarted();
        }
	}
}
