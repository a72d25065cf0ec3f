/*
 * Turns transfer-proxy events into player actions. Info events either record an audio stream list,
 * schedule a restart through the position updater, or pass on as plain info. Completion is
 * reported as a transfer error on live playback and otherwise sets the end time. Errors go
 * straight to the player's proxy-error path.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class TransferProxyEventListenerImpl implements TransferProxy.TransferProxyEventListener {
	final DtcpIpMediaPlayer player;
	TransferProxyEventListenerImpl(DtcpIpMediaPlayer player) {
		this.player = player;
	}

	@Override
	public void onInfo(int category, int detail, int restartTime) {
		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onInfo() start. category="+category+", detail="+detail+", restartTime="+restartTime);
		LoggerWrapper.getInstance().getLogger().i("Player", "stream info changed. category="+category+", detail="+detail+", restartTime="+restartTime);

		synchronized (player.mAudioListLock) {
			// While no audio list is stored, a detail of 2000 only records the proxy's audio
			// stream info for restartTime and returns. It schedules no restart and reports no
			// info.
			if (player.mAudioStreamInfoListSet.isEmpty() && 2000 == detail) {
				Log.d(DtcpIpMediaPlayer.TAG, "add AudioStreamInfo.");
				AudioStreamInfoList infoList = new AudioStreamInfoList(player.mTransferProxy.getAudioStreamInfoList(), restartTime);
				player.mAudioStreamInfoListSet.add(infoList);
				return;
			}
		}

		if (isRestartRequired(category, detail)) {
			synchronized(player.mStateLock) {
				// The restart is scheduled only in these active states. In any other state the
				// event is dropped, apart from the audio list stored below.
				if ( player.mCurrentState == State.PREPARING
				  || player.mCurrentState == State.PREPARED
				  || player.mCurrentState == State.STARTED
				  || player.mCurrentState == State.PAUSED
				  || player.mCurrentState == State.SEEKING_ON_STARTED
				  || player.mCurrentState == State.SEEKING_ON_PAUSED
				  || player.mCurrentState == State.RESTARTING_ON_STARTED
				  || player.mCurrentState == State.RESTARTING_ON_PAUSED ) {
					Log.d(DtcpIpMediaPlayer.TAG, player.mCurrentState+" >> restart scheduling.("+restartTime+" msec)");
					player.mPosUpdater.addRestartTime(category, detail, restartTime);
				}
			}
			// Category 2000 adds another audio list tied to this restartTime, whether or not a
			// restart was scheduled.
			if (category == 2000) {
				synchronized (player.mAudioListLock) {
					AudioStreamInfoList infoList = new AudioStreamInfoList(player.mTransferProxy.getAudioStreamInfoList(), restartTime);
					player.mAudioStreamInfoListSet.add(infoList);
				}
			}
		} else {
			player.invokeOnInfo(category, detail);
		}

		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onInfo() end.");
	}

	@Override
	public void onCompletion(int endTime) {
		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onCompletion() start. endTime="+endTime);
		if (player.mPlaybackType == PlaybackType.Live) {
			Log.d(DtcpIpMediaPlayer.TAG, "PlaybackType: "+player.mPlaybackType+", onCompletion() means transfer error.");
			/*
			 * On live playback, onCompletion() from the transfer-proxy
			 * means the transfer stopped, so it is reported as a transfer error.
			 */
			player.invokeOnErrorFromProxy(1000, 1002);
		} else {
			// Non-live playback hands the end time to the position updater instead of reporting
			// completion here.
			player.mPosUpdater.setEndTime(endTime);
		}
		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onCompletion() end.");
	}

	@Override
	public void onError(int category, int detail) {
		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onError() start. category="+category+", detail="+detail);
		player.invokeOnErrorFromProxy(category, detail);
		Log.d(DtcpIpMediaPlayer.TAG, "mProxyEvtListener.onError() end.");
	}

	/**
	 * Categories 1000, 2000, 3000 and 4000 require a restart. Any other category is passed on as
	 * plain info.
	 */
	private boolean isRestartRequired(int category, int detail) {
		boolean ret = false;
		switch (category) {
		case 1000:
		case 2000:
		case 3000:
		case 4000:
			ret = true;
			break;
		default:
			ret = false;
		}
		return ret;
	}
}
