/*
 * Delivers a captured category and detail to the player's info listener through onInfoFromProxy
 * when run.
 */
package jp.co.prirolix.dlna.dmp;

/*package*/class InfoRunnable implements Runnable {
	final DtcpIpMediaPlayer player;
	final int category, detail;
	InfoRunnable(DtcpIpMediaPlayer player, int category, int detail) {
		this.player = player;
		this.category = category;
		this.detail = detail;
	}
	
	@Override
	public void run() {
        player.mInfoListener.onInfoFromProxy(category, detail);
	}
}
