package app.remote.register;

import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/**
 * Provides interface for Registrars
 */
public interface RegistrationStrategy {
    /**
     * Unregisters the device from remote access.
     * @param clientType the kind of unregistration
     */
    void unregister(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.RegistrationCallback callback);
    /**
     * Refreshes an existing registration and reports through the callback. CoreTvRegistrar's
     * version never calls the callback, so callers must not wait on it directly.
     */
    void updateRegistration(DeviceRecord record, RemoteAccessListener.UnregistrationCallback callback);

    /**
     * Registers the device for remote access.
     * @param clientType the kind of registration
     */
    void register(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.UnregistrationCallback callback);
}
