package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class DtcpIpMediaPlayer$3 implements DtcpIpMediaPlayer$RestartTimeListener {
	final DtcpIpMediaPlayer player;
	DtcpIpMediaPlayer$3(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
    @Override
	public void onRestartTimeExpired(int category, int detail, int restartTime) {
		Log.d(DtcpIpMediaPlayer.TAG, "mTimeListener.onRestartTimeExpired() start. category="+category+", restartTime="+restartTime);

		synchronized (player.mStateLock) {
			player.mOnRestartListener.onRestartStarted();

			if (player.mCurrentState == DtcpIpMediaPlayer$State.STARTED) {
				// Position updates stop only while STARTED; the reset task resumes them on
				// returning to STARTED.
				player.mPosUpdater.stop();
			}
			DtcpIpMediaPlayer$State restStat = player.getRestartingState(player.mCurrentState);
			player.changeState(restStat);
			// The reset runs later through the task processor, not inside this callback.
			DtcpIpMediaPlayer$AsyncResetTask restartTask = new DtcpIpMediaPlayer$AsyncResetTask(player, restartTime, new DtcpIpMediaPlayer$StreamChanged(player, true, category, detail));
			player.mAsyncTaskProcessor.addTask(restartTask);
		}

		Log.d(DtcpIpMediaPlayer.TAG, "mTimeListener.onRestartTimeExpired() end.");
	}
}
