/*
 * Runs on a task processor thread and blocks on the private lock until another thread calls
 * notifyPrepared, notifySeekComplete or interrupt. Each of these sets a flag and wakes the waiter.
 * Player state is read and changed only while holding player.mStateLock. The listener callbacks
 * are fired after that lock is released. An interrupt at any wait ends the task without changing
 * state or firing callbacks.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

// Re-prepares the player at startTime and restores the state it had before restarting.
/*package*/class AsyncResetTask extends PlayerTask {
	final DtcpIpMediaPlayer player;
	private int startTime = 0;
	private StreamChanged streamChanged;

	/**
	 * Guards the three flags below. They are set once and never cleared, so a notification that
	 * arrives before run() starts waiting is not lost.
	 */
	private Object lock = new Object();
	private boolean currentInterrupted = false;
	private boolean prepared = false;
	private boolean seekComplete = false;

	/*package*/ AsyncResetTask(DtcpIpMediaPlayer player, int startTime, StreamChanged streamChanged) {
		super();
		this.player = player;
		// Default used when null is passed: IsInfo() is false, so no onInfo fires, and extra 1
		// means the stream is not reset.
		this.streamChanged = new StreamChanged(false, 1, 0);
		this.startTime = startTime;
		if (streamChanged != null) {
			this.streamChanged = streamChanged;
		}
	}

	@Override
	/*package*/void interrupt() {
		synchronized (lock) {
			currentInterrupted = true;
			lock.notifyAll();
		}
	}

	@Override
	/*package*/void notifyPrepared() {
		synchronized (lock) {
			prepared = true;
			lock.notifyAll();
		}
	}

	@Override
	/*package*/void notifySeekComplete() {
		synchronized (lock) {
			seekComplete = true;
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		LoggerWrapper.getInstance().getLogger().i("Player", "restart begin. time = "+startTime+" [msec], stream changed = "+streamChanged.IsInfo());

		synchronized (player.mStateLock) {
			// Nothing is restarted once playback has completed, failed or ended.
			if (   player.mCurrentState == State.PLAYBACK_COMPLETE
				|| player.mCurrentState == State.ERROR
				|| player.mCurrentState == State.END) {
				LoggerWrapper.getInstance().getLogger().i("Player", "restart end.");
				return;
			}

			Log.d(DtcpIpMediaPlayer.TAG, "extra:"+streamChanged.getExtra());
			// Only extra 2005 asks rePrepareAsync to reset the stream. For example, a
			// StreamChanged(true, 1000, 2005) gives true.
			boolean streamReset = (streamChanged.getExtra() == 2005) ? true : false;	// stream should be changed or not

			// A false result ends the task here, before any waiting, state change or callback.
			if (player.rePrepareAsync(startTime, streamReset) == false) {
				return;
			}
		}

		// The flags are re-checked after every wake, so spurious wakeups and a swallowed
		// InterruptedException simply loop back to waiting.
		while(true) {
			synchronized (lock) {
				if (currentInterrupted) {
					return;
				} else if (prepared) {
					Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: prepared.");
					break;
				}
				try {
					Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: preparing...");
					lock.wait();
					Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: awaken.");
				} catch (InterruptedException e) {
				}
			}
		}

		// Only MP4 content is seeked explicitly after preparing, and it waits for
		// notifySeekComplete before restoring state.
		if (player.mFormatType == FormatType.MP4) {
			// seek to startTime.
			synchronized (player.mStateLock) {
				player.mMediaPlayer.seekTo(startTime);
			}

			while(true) {
				synchronized (lock) {
					if (currentInterrupted) {
						return;
					} else if (seekComplete) {
						Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: seekComplete.");
						break;
					}
					try {
						Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: mp4 seeking...");
						lock.wait();
						Log.d(DtcpIpMediaPlayer.TAG, "AsyncResetTask: awaken.");
					} catch (InterruptedException e) {
					}
				}
			}
		}

		boolean requirePrepareInvoke = false;
		boolean requireSeekCompleteInvoke = true;
		synchronized (player.mStateLock) {
			State nextState = player.mCurrentState;
			// RESTARTING_ON_* states map back to their pre-restart state, and STARTED also resumes
			// playback and position updates. SEEKING_ON_* states keep the current state but fire
			// onSeekComplete. Any other state is left unchanged and fires nothing extra.
			switch (player.mCurrentState) {
			case RESTARTING_ON_STARTED:
				nextState = State.STARTED;
				player.mMediaPlayer.start();
				player.mPosUpdater.start();
				requireSeekCompleteInvoke = false;
				break;
			case RESTARTING_ON_PAUSED:
				nextState = State.PAUSED;
				requireSeekCompleteInvoke = false;
				break;
			case RESTARTING_ON_PREPARED:
				nextState = State.PREPARED;
				requireSeekCompleteInvoke = false;
				break;
			case RESTARTING_ON_PREPARING:
				nextState = State.PREPARING;
				requireSeekCompleteInvoke = false;
				requirePrepareInvoke = true;
				break;
			case SEEKING_ON_STARTED:
				player.mMediaPlayer.start();
				break;
			case SEEKING_ON_PAUSED:
				break;
			default:
				requireSeekCompleteInvoke = false;
				break;
			}

			player.changeState(nextState);
		}

		// Callbacks run outside mStateLock in a fixed order: restart complete, then info, then
		// seek complete, then prepared.
		player.notifyOnRestartComplete();

		if (streamChanged.IsInfo()) {
			player.invokeOnInfo(streamChanged.getWhat(), streamChanged.getExtra());
		}
		if (requireSeekCompleteInvoke) {
			player.invokeOnSeekComplete();
		}
		if (requirePrepareInvoke) {
			player.invokeOnPrepared();
		}

		LoggerWrapper.getInstance().getLogger().i("Player", "restart end.");
	}
}
