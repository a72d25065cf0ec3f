package peltefen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.common.util.CsvUtil;

import java.util.Set;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

/**
 * An object that manages discovery of available UPnP devices as well as the connection to the UPnP Service.
 */
public class UpnpServiceConnector {
	/** Tag use for Log statements */
	public static final String TAG = "a";

	/** Signals that all devices regardless of type should be returned. */
	public static final String SEARCH_TARGET = "ssdp:all";

	/** Seconds to wait for a device to respond. */
	public static final int SEARCH_MX = 2;

    public Set<String> networkInterfaces;

	public ServiceConnection serviceConnection;

	public IUpnpServiceCp service;

	public Context context;

	public final Object lock = new Object();

    /**
     * Creates a new instance.
     *
     * @param context the context to pass to the service connection
     */
    public UpnpServiceConnector(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Updates the currently in use network interfaces. If the service is currently connected, this will cause the
     * service to start discovering devices over the newly specified interfaces.
     *
     * @param interfaces the names of the network interfaces to query
     */
	public void updateNetworkInterfaces(@NonNull final Set<String> interfaces) {
		ThreadPoolManager.getInstance().submit(new IdTask() {
            @Override
            public void run() {
				// A RemoteException drops the remote update silently. The interfaces stay stored.
				try {
					// The lock guards networkInterfaces, service and serviceConnection, which pool
					// tasks and binder callbacks touch from different threads.
					synchronized (lock) {
                        // Stored even when not connected, so onServiceConnected can apply the
                        // interfaces later.
                        UpnpServiceConnector.this.networkInterfaces = interfaces;
						if (UpnpServiceConnector.this.service != null) {
							UpnpServiceConnector.this.service.setNwInterface(CsvUtil.joinSet(interfaces));
							UpnpServiceConnector.this.service.clearAndRefreshDeviceList(SEARCH_MX, SEARCH_TARGET);
						}
					}
				} catch (RemoteException ignore) {
				}
            }
        });
	}

    /**
     * Submits a task to refresh all discovered devices.
     */
	public void refreshDevices() {
		ThreadPoolManager.getInstance().submit(new IdTask() {
            @Override
            public void run() {
				try {
					synchronized (lock) {
						// Does nothing while not connected. Nothing is queued for later.
						if (service != null) {
							service.refreshDeviceList(SEARCH_MX, SEARCH_TARGET);
						}
					}
				} catch (RemoteException ignore) {
				}
            }
        });
	}

    /**
     * Create the connection to the UPnP Service if one is not already created
     */
	public void bindService() {
		synchronized (lock) {
			// Returns if either field is set, so repeated calls never bind twice. Once
			// stopAndUnbind clears both, a new bind is allowed.
			if (serviceConnection != null || service != null) {
				return;
			}

			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					synchronized (lock) {
						// Only the service is cleared. The connection stays set, so bindService
						// keeps returning early, and Android calls onServiceConnected on this same
						// connection when the service comes back.
						service = null;
					}
				}

				@Override
				public void onServiceConnected(ComponentName name, final IBinder binder) {
					final ServiceConnection self = this;
					// Android delivers this callback on the main thread, so the remote calls run
					// on the pool instead.
					ThreadPoolManager.getInstance().submit(new IdTask() {
						@Override
						public void run() {
							synchronized (lock) {
								if (serviceConnection != self) {
									return;
								}
								service = IUpnpServiceCp.Stub.asInterface(binder);
								// Applies interfaces that were given before the connection was
								// made.
								if (networkInterfaces != null) {
									try {
										service.setNwInterface(CsvUtil.joinSet(networkInterfaces));
										service.clearAndRefreshDeviceList(SEARCH_MX, SEARCH_TARGET);
									} catch (RemoteException ignore) {
									}
								}
							}
						}
					});
				}
			};
		}
		// The bind happens outside the lock. It is reached only when a new connection object was
		// just created.
		Intent intent = new Intent(context, UpnpServiceCp.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbind and stop the UPnP Service connection
	 */
	public void stopAndUnbind() {
		ThreadPoolManager.getInstance().submit(new IdTask() {
			@Override
			public void run() {
				synchronized (lock) {
					// Does nothing unless the connection is set.
					if (serviceConnection != null) {
						context.unbindService(serviceConnection);
						context.stopService(new Intent(context, UpnpServiceCp.class));
						service = null;
						serviceConnection = null;
					}
				}
			}
		});
	}
}
