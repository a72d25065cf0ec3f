/*
 * Wraps a remote-access control object created from a context and exposes its device-id lookup and
 * sink registration as rx Observables. getDeviceId turns the returned bytes into an uppercase hex
 * string, or emits an error when no bytes come back. release drops the control, so both calls need
 * to happen before it.
 */
package app.player;

import android.content.Context;

import androidx.annotation.UiThread;

import com.draratro.avbase.player.AvCorePlayerRemoteAccessControl;

import java.util.Locale;

import rx.Observable;

public class RemoteAccessHelper {
    public AvCorePlayerRemoteAccessControl remoteAccess;

    @UiThread
    public RemoteAccessHelper(Context context) {
        remoteAccess = createRemoteAccess(context);
    }

    @UiThread
    public void release() {
        remoteAccess = null;
    }

    public final String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 255 makes a negative byte print as two hex digits, so -1 becomes ff.
            builder.append(String.format("%02x", b & 255));
        }
        return builder.toString();
    }

    public AvCorePlayerRemoteAccessControl createRemoteAccess(Context context) {
        return new AvCorePlayerRemoteAccessControl(context);
    }

    public Observable<String> getDeviceId(String component1) {
        byte[] deviceIdBytes = remoteAccess.deweyGetDeviceId(component1);
        if (deviceIdBytes == null) {
            return Observable.error(new Exception());
        } else {
            return Observable.just(toHex(deviceIdBytes).toUpperCase(Locale.ENGLISH));
        }
    }

    public Observable<Integer> registerSink(String component1, int appVersion, String deviceId) {
        int id = remoteAccess.registerRemoteAccessSink(component1, appVersion, deviceId);
        // The registration has already run when this returns. The Observable only carries its id
        // and does not defer the call.
        return Observable.just(id);
    }
}
