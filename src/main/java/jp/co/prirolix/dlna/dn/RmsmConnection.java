/*
 * Receives the binding callbacks for RmsmWrapper. On connect it turns the IBinder into an
 * IRmsManager and stores it in the wrapper, and on disconnect it clears it. Both happen under the
 * wrapper's lock, and notifyAll ends any wait in bindRmsManager.
 */
package jp.co.prirolix.dlna.dn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.prirolix.security.rmsm.api.IRmsManager;

/**
 * Service connection that stores the RMSM binder in the wrapper and wakes up waiting threads.
 */
class RmsmConnection implements ServiceConnection {
	final RmsmWrapper wrapper;

	RmsmConnection(RmsmWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (wrapper.mLock) {
			wrapper.mRmsmBinder = IRmsManager.Stub.asInterface(service);
			wrapper.mLock.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (wrapper.mLock) {
			wrapper.mRmsmBinder = null;
			wrapper.mLock.notifyAll();
		}
	}
}
