/*
 * Delivers player events to the listener fields, either at once on the caller's thread or through
 * a queue. A worker thread drains the queue in arrival order and posts each event to a main-looper
 * Handler. mLock guards mEvents and mInterrupted, while start and stop synchronize on the instance
 * to switch mState. start clears the queue, so events queued before it are dropped. stop wakes the
 * worker and waits for it to exit. Listener fields are read only when an event is delivered.
 */
package jp.co.prirolix.dlna.dmp;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import jp.co.prirolix.util.Log;

class EventInvoker implements Runnable {
	/**
	 * Passed as the source argument to every listener callback except the restart ones.
	 */
	DtcpIpMediaPlayerHw mPlayer;
	private Thread mThread = null;
	/**
	 * start only acts in STOP and stop only in RUNNING, so a repeated call does nothing.
	 */
	private EventInvokerState mState = EventInvokerState.STOP;
	private Object mLock = new Object();
	/**
	 * Set by stop under mLock; the worker checks it before taking each event, so events still
	 * queued are left undelivered.
	 */
	private boolean mInterrupted = false;
	private ArrayList<Event> mEvents = new ArrayList<Event>();
	private Handler mHandler;
	IDtcpIpMediaPlayer.OnPreparedListener mOnPreparedListener = null;
	IDtcpIpMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
	IDtcpIpMediaPlayer.OnErrorListener mOnErrorListener = null;
	IDtcpIpMediaPlayer.OnInfoListener mOnInfoListener = null;
	IDtcpIpMediaPlayer.OnCompletionListener mOnCompletionListener = null;
	IDtcpIpMediaPlayer.OnVideoSizeChangedListener mOnSizeChangedListener = null;
	IDtcpIpMediaPlayer.OnRestartListener mOnRestartListener = null;
	
	public synchronized void start(){
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:start start");
		switch (this.mState) {
		case STOP:
			// Leftover events from an earlier run are discarded here.
			synchronized (mLock) {
				mEvents.clear();
			}
			// The Handler is created once, bound to the main looper, and reused by later starts.
			if(mHandler == null){
				Looper lp = Looper.getMainLooper();
				if(lp != null){
					mHandler = new Handler(lp);
				}else{
					throw new RuntimeException();
				}
			}
			// Cleared before the new thread starts; a flag left set by an earlier stop would end
			// the new worker on its first pass.
			mInterrupted = false;
			this.mThread =  new Thread(this);
			this.mThread.start();
			this.mState = EventInvokerState.RUNNING;
			break;

		default:
			break;
		}
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:start end");
	}

	public synchronized void stop() {
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:stop start");
		switch (this.mState) {
		case RUNNING:
			// notifyAll under mLock wakes a worker blocked in wait, so it sees the flag and leaves
			// its loop.
			synchronized (mLock) {
				mInterrupted = true;
				mLock.notifyAll();
			}
			try {
				// Blocks the caller until the worker exits; events already posted to the Handler
				// still run afterwards on the main thread.
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached even when join is interrupted, so the state becomes STOP either way.
			this.mThread = null;
			this.mState = EventInvokerState.STOP;
			break;
		default:
			break;
		}
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:stop end");
	}
	
	public void notifyEvent(EventType evt, int category, int detail){
		// Defaults to queued delivery on the main thread.
		notifyEvent(evt, category, detail, false);
	}
	
	public void notifyEvent(EventType evt, int category, int detail, boolean invokeImmediately){
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:notifyEvent start. instant:" + invokeImmediately);
		Event event = new Event(evt, category, detail);
		// Immediate delivery runs the listener synchronously on the caller's thread and skips the
		// queue. It can therefore arrive ahead of events queued earlier.
		if(invokeImmediately){
			invokeEvent(event);
		}else{
			synchronized (mLock) {
				// Appended at the tail and the worker is woken; when stopped, the event waits
				// until the next start clears it.
				mEvents.add(event);
				mLock.notifyAll();
			}
			Log.d(DtcpIpMediaPlayerHw.TAG, "Event added in que. evt:" + evt + " category:" + category + " detail:" +detail);
		}
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:addEvent end");
	}
	
	public void notifyVideoSizeChangedEvent(int width, int height, boolean instant){
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:notifyVideoSizeChangedEvent start. instant:" + instant);
		// This constructor leaves category and detail at 0, and sets the type to EVT_VSIZE_CHANGE.
		Event event = new Event(width, height);
		if(instant){
			invokeEvent(event);
		}else{
			synchronized (mLock) {
				mEvents.add(event);
				mLock.notifyAll();
			}
			Log.d(DtcpIpMediaPlayerHw.TAG, "Event(V) added in que");
		}
		Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:addVideoSizeChangedEvent end");
	}

	// Takes queued events one by one and posts them to the UI thread until stopped.
	@Override
	public void run() {
		Event event;
		while (true) {
			event = null;
			synchronized (mLock) {
				// Checked before the queue, so stop wins over pending events.
				if(mInterrupted){
					break;
				}
				if(mEvents.size() > 0){
					// Always takes the oldest event, giving first-in first-out delivery.
					event = mEvents.get(0);
					if(event != null){
						mEvents.remove(event);
					}
				}
				if(event == null){
					Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:run wait event");
					try {
						mLock.wait();
						Log.d(DtcpIpMediaPlayerHw.TAG, "EventInvoker:run wait awaken");
						// After waking, the loop re-checks both the flag and the queue, which also
						// covers a wake with nothing added.
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Posting happens outside mLock, so notifying threads are not blocked while the
			// Handler is used.
			invokeEventOnUiThread(event);
		}
	}
	
	/**
	 * Dispatches by type to the matching listener; if that listener is null, the event is dropped.
	 */
	private void invokeEvent(Event evt){
		Log.d(DtcpIpMediaPlayerHw.TAG, "Eventing Start. evt");
		EventType evtType = evt.type;
		int category = evt.category;
		int detail = evt.detail;
		int width = evt.width;
		int height = evt.height;
		switch (evtType) {
		case EVT_ERROR:
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this.mPlayer, category, detail);
			}
			break;
		case EVT_INFO:
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mPlayer, category, detail);
			}
			break;
		case EVT_PREPARED:
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mPlayer);
			}
			break;
		case EVT_COMPLITION:
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mPlayer);
			}
			break;
		case EVT_SEEK_COMP:
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mPlayer);
			}
			break;
		case EVT_VSIZE_CHANGE:
			if (mOnSizeChangedListener != null) {
				mOnSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
			}
			break;
		// Both restart types share one listener and pass no player.
		case EVT_RESTART_START:
			if (mOnRestartListener != null) {
				mOnRestartListener.onRestartStarted();
			}
			break;
		case EVT_RESTART_COMP:
			if (mOnRestartListener != null) {
				mOnRestartListener.onRestartComplete();
			}
			break;
		default:
			break;
		}
		Log.d(DtcpIpMediaPlayerHw.TAG, "Eventing End");
	}
	
	/**
	 * Fields are copied into finals so the posted Runnable keeps this event's values. The listener
	 * is looked up only when the Runnable runs on the main thread.
	 */
	private void invokeEventOnUiThread(Event evt){
		Log.d(DtcpIpMediaPlayerHw.TAG, "invokeEventOnUiThread Start. evt");
		final EventType evtType = evt.type;
		final int category = evt.category;
		final int detail = evt.detail;
		final int width = evt.width;
		final int height = evt.height;
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (evtType) {
				case EVT_ERROR:
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mPlayer, category, detail);
					}
					break;
				case EVT_INFO:
					if (mOnInfoListener != null) {
						mOnInfoListener.onInfo(mPlayer, category, detail);
					}
					break;
				case EVT_PREPARED:
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(mPlayer);
					}
					break;
				case EVT_COMPLITION:
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mPlayer);
					}
					break;
				case EVT_SEEK_COMP:
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete(mPlayer);
					}
					break;
				case EVT_VSIZE_CHANGE:
					if (mOnSizeChangedListener != null) {
						mOnSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
					}
					break;
				case EVT_RESTART_START:
					if (mOnRestartListener != null) {
						mOnRestartListener.onRestartStarted();
					}
					break;
				case EVT_RESTART_COMP:
					if (mOnRestartListener != null) {
						mOnRestartListener.onRestartComplete();
					}
					break;
				default:
					break;
				}
			}
		});
		Log.d(DtcpIpMediaPlayerHw.TAG, "invokeEventOnUiThread End");
	}
}
