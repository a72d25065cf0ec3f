/*
 * Repeatedly sends an HTTP HEAD check through ConfirmContent.confirm on a Timer, using a URI,
 * transfer mode and interface name set beforehand. If a check fails with one of the caught errors,
 * the loop stops and the listener is notified. All setters must be called before startRequest. A
 * static lock guards timer replacement and shutdown so that a superseded timer cannot stop or
 * report on a newer run.
 */
package jp.co.prirolix.dlna.dmp;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.HttpTimeoutException;
import jp.co.prirolix.dlna.net.ConfirmContent;
import jp.co.prirolix.dlna.net.ConfirmatoryParameter;
import jp.co.prirolix.util.Log;

class LoopHeadRequest {
	
	private static final String TAG = "LoopHeadRequest";
	
	onHeadRequestListener mListener;
	
	String mUri = null;
	int mTransferMode = -1;
	String mNIName = null;
	private int mWaitTime = 0;
	private Timer mTimer;
	private volatile boolean mIsActive = false;
	
	/**
	 * Because the lock is static, every instance of the class serializes timer changes on the same
	 * monitor.
	 */
	private static Object lock = new Object();
	
	public LoopHeadRequest() {
		
	}
		
	public void setListener(onHeadRequestListener listener) {
		mListener = listener;
	}
	public void setUri(String uri) {
		mUri = uri;
	}
	public void setTransferMode(int mode) {
		mTransferMode = mode;
	}
	public void setNIName(String name) {
		mNIName = name;
	}
	public void setWaitTime(int time) {
		mWaitTime = time;
	}
	public boolean isActive() {
		return mIsActive;
	}
	public void startRequest() {
		// If any setting is missing, the method logs and returns without scheduling anything, and
		// isActive is left unchanged.
		if ((null == mListener) ||
			(null == mUri) ||
			(-1 == mTransferMode) ||
			(null == mNIName) ||
			(mWaitTime <= 0)){
			Log.d(TAG, "Illegal parameter. Cannot send HTTP HEAD.");
			return;
		}
		synchronized (lock) {
			// Calling startRequest again cancels the previous timer first, so each instance has at
			// most one active loop.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			mTimer = new Timer();
			// This local copy identifies the run. stopTimer compares it with mTimer so that a task
			// from a replaced timer exits quietly.
			final Timer timer = mTimer;
			
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					ConfirmatoryParameter confirmParam = new ConfirmatoryParameter(mUri, mTransferMode, mNIName);

					try {
						ConfirmContent.confirm(confirmParam);
						Log.d(TAG, "Send HTTP HEAD succeeded.");
					} catch (HttpTimeoutException e) {
						// A false result means this timer was already replaced or stopped.
						// Returning here means onError fires at most once for each started timer.
						if (!stopTimer(timer)) {
							return;
						}
						if (mListener != null) {
							mListener.onError();
						}
						Log.d(TAG, "Send HTTP HEAD failed. HttpTimeoutException is occurred.");
					} catch (HttpResponseException e) {
						if (!stopTimer(timer)) {
							return;
						}
						if (mListener != null) {
							mListener.onError();
						}
						Log.d(TAG, "Send HTTP HEAD failed. HttpResponseException is occurred.");
					} catch (SocketException e) {
						if (!stopTimer(timer)) {
							return;
						}
						if (mListener != null) {
							mListener.onError();
						}
						Log.d(TAG, "Send HTTP HEAD failed. SocketException is occurred.");
					} catch (OutOfMemoryError e) {
						if (!stopTimer(timer)) {
							return;
						}
						if (mListener != null) {
							mListener.onError();
						}
						Log.d(TAG, "Send HTTP HEAD failed. OutOfMemoryError is occurred.");
					} catch (HttpProtocolException e) {
						if (!stopTimer(timer)) {
							return;
						}
						if (mListener != null) {
							mListener.onError();
						}
						Log.d(TAG, "Send HTTP HEAD failed. HttpProtocolException is occurred.");
					}
				}
				
			}, mWaitTime, mWaitTime);
			
			mIsActive = true;
		}
	}
	
	private boolean stopTimer(Timer timer) {
		synchronized (lock) {
			if (mTimer != timer) {
				return false;
			}
			// stopRequest takes the same lock again; this works because Java monitors are
			// reentrant.
			stopRequest();
			return true;
		}
	}

	/**
	 * If no timer is running, this only clears the active flag, so repeated calls do no harm.
	 */
	public void stopRequest() {
		synchronized (lock) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			mIsActive = false;
		}
	}

	public interface onHeadRequestListener {

		/**
		 * Called on the Timer's background thread, not on the thread that called startRequest.
		 */
		void onError();
		
	}
	
}
