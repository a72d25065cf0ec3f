/*
 * Lets many ServiceConnection callers share one binding to TVSEspressoService, with one controller
 * per Context kept in a weak map. A new caller first goes into a waiting list. If no caller is
 * registered yet, or the service is not found running, bindService is called, and
 * onServiceConnected then moves every waiting caller to the connected list and hands each one the
 * binder. If a binder is already held, it reaches the new caller on the main thread through an
 * AsyncTask. remove() unbinds and clears the controller, and onServiceDisconnected notifies and
 * drops only the connected callers.
 */
package com.draratro.sel.espresso.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.draratro.util.ThreadPoolExecutorWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ServiceController implements ServiceConnection {

	private static final String TAG = "ServiceController";

	/**
	 * Context keys are held weakly, so an entry can vanish once its Context is no longer strongly
	 * reachable; remove() is the explicit way to unbind and drop one.
	 */
	private static WeakHashMap<Context, ServiceController> sInstanceMap = new WeakHashMap<Context, ServiceController>();

	public static void bindTVSEspressoService(Context context, ServiceConnection conn) {
		ServiceController controller = ServiceController.getInstance(context);
		if (controller != null) {
			controller.bindTVSEspressoService(conn);
		}
	}

	private WeakReference<Context> mContext;
	/**
	 * Callers that have already been given the binder; getBoundUiCount sums these.
	 */
	private final List<ServiceConnection> mConnections = new ArrayList<ServiceConnection>();
	/**
	 * Callers that are registered but still wait for a binder.
	 */
	private final List<ServiceConnection> mWaitingConnections = new ArrayList<ServiceConnection>();
	private ComponentName mComponentName;
	/**
	 * Set together with mComponentName in onServiceConnected and cleared on disconnect or destroy;
	 * both non-null means a binder is available to hand out.
	 */
	private IBinder mBinder;

	private synchronized void bindTVSEspressoService(final ServiceConnection fConnection) {
		Context context = mContext.get();
		if (context == null) {
			return;
		}
		// Computed before the add below, so it is true whenever both lists are empty, for example
		// on the first call or after a disconnect cleared mConnections with nothing left waiting.
		boolean firstConnection = mConnections.size() == 0 && mWaitingConnections.size() == 0;
		// A caller registered twice is kept only once.
		if (!mConnections.contains(fConnection) && !mWaitingConnections.contains(fConnection)) {
			mWaitingConnections.add(fConnection);
		}
		if (!ServiceController.this.isEspressoServiceRunning() || firstConnection) {
			Intent intent = new Intent(context, TVSEspressoService.class);
			context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} else {
			// If the service runs but no binder is held yet, the caller just stays in
			// mWaitingConnections until onServiceConnected.
			if (mComponentName != null && mBinder != null) {
				// Already bound: hand the existing binder to the new connection asynchronously
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Sleeps 10 ms on the executor; onPostExecute then runs on the main
							// thread.
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// The caller is moved only if still waiting, but it receives the binder
						// either way.
						if (mWaitingConnections.contains(fConnection)) {
							mWaitingConnections.remove(fConnection);
							mConnections.add(fConnection);
						}
						fConnection.onServiceConnected(mComponentName, mBinder);
					}

				};
				task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
			}
		}
	}

	private ServiceController(Context context) {
		mContext = new WeakReference<Context>(context);
	}

	/**
	 * Waiting callers are not counted, only connected ones across all live controllers.
	 */
	public static int getBoundUiCount() {
		int result = 0;
		for (ServiceController ui : sInstanceMap.values()) {
			List<ServiceConnection> list = ui.mConnections;
			result += list.size();
		}
		return result;
	}

	/**
	 * The same Context always yields the same controller; a null Context yields null, which the
	 * static bind method then skips.
	 */
	public static ServiceController getInstance(Context context) {
		if (context == null) {
			return null;
		} else if (sInstanceMap.containsKey(context)) {
			return sInstanceMap.get(context);
		} else {
			ServiceController ui = new ServiceController(context);
			sInstanceMap.put(context, ui);
			return ui;
		}
	}

	/**
	 * Matches running services by class name; returns false if the Context is gone or the service
	 * list is null.
	 */
	private boolean isEspressoServiceRunning() {
		Context context = mContext.get();
		if (context == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo rsi : list) {
			if (TVSEspressoService.class.getName().equals(rsi.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void onDestroy() {
		Context context = mContext.get();
		if (context != null) {
			context.unbindService(this);
		}
		mContext = null;
		mComponentName = null;
		mBinder = null;
		mConnections.clear();
		mWaitingConnections.clear();
	}

	/**
	 * Destroys the controller before dropping its map entry, so its binding is released as well.
	 */
	public static void remove(Context context) {
		if (context != null && sInstanceMap.containsKey(context)) {
			ServiceController ui = sInstanceMap.get(context);
			ui.onDestroy();
			sInstanceMap.remove(context);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// If the Context has been collected, the binder is ignored and waiting callers keep
		// waiting.
		Context context = mContext.get();
		if (context == null) {
			return;
		}
		mComponentName = name;
		mBinder = service;
		// The helper starts the service with its result receiver before any caller gets the
		// binder.
		ServiceHelper.getInstance().handleServiceConnected(context);

		for (ServiceConnection conn : mWaitingConnections) {
			mConnections.add(conn);
			conn.onServiceConnected(mComponentName, mBinder);
		}
		mWaitingConnections.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only connected callers are told; waiting ones stay listed and get the binder on the next
		// onServiceConnected.
		for (ServiceConnection conn : mConnections) {
			conn.onServiceDisconnected(name);
		}
		mConnections.clear();
		mComponentName = null;
		mBinder = null;
	}

}
