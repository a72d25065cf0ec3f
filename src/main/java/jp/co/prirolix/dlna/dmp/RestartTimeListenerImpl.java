/*
 * When a scheduled restart time expires, notifies the restart listener directly under mStateLock
 * and stops position updates if playing. It then moves the player to the matching restarting state
 * and queues an AsyncResetTask that re-prepares from restartTime.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class RestartTimeListenerImpl implements RestartTimeListener {
	final DtcpIpMediaPlayer player;
	RestartTimeListenerImpl(DtcpIpMediaPlayer player) {
		this.player = player;
	}
	
    @Override
	public void onRestartTimeExpired(int category, int detail, int restartTime) {
		Log.d(DtcpIpMediaPlayer.TAG, "mTimeListener.onRestartTimeExpired() start. category="+category+", restartTime="+restartTime);

		synchronized (player.mStateLock) {
			if (player.mOnRestartListener != null) {
				player.mOnRestartListener.onRestartStarted();
			}

			if (player.mCurrentState == State.STARTED) {
				player.mPosUpdater.stop();
			}
			State restStat = player.getRestartingState(player.mCurrentState);
			player.changeState(restStat);
			// A StreamChanged with info true makes the task report this category and detail
			// through onInfo after the restart. Detail 2005 also resets the stream.
			AsyncResetTask restartTask = new AsyncResetTask(player, restartTime, new StreamChanged(true, category, detail));
			player.mAsyncTaskProcessor.addTask(restartTask);
		}

		Log.d(DtcpIpMediaPlayer.TAG, "mTimeListener.onRestartTimeExpired() end.");
	}
}
