/*
 * Holds a transfer-proxy error category and detail from construction and passes both to the
 * player's onErrorFromProxy listener when run.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class ErrorFromProxyRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	final int category, detail;
	ErrorFromProxyRunnable(DtcpIpMediaPlayer player, int category, int detail) {
		this.player = player;
		this.category = category;
		this.detail = detail;
	}
	
	@Override
	public void run() {
        player.mErrorListener.onErrorFromProxy(category, detail);
	}
}
