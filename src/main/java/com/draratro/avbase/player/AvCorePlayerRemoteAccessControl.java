/*
 * Wraps native remote-access calls, passing each the stored context, its AssetManager and a fixed
 * 0 argument, and returns the native integer result to the caller.
 */
package com.draratro.avbase.player;

import android.content.Context;
import android.content.res.AssetManager;

import com.draratro.avbase.jni.AvCorePlayerNative;

public class AvCorePlayerRemoteAccessControl {

    public static String TAG = "AvCorePlayerRemoteAccessControl";
    public AssetManager assets = null;
    public Context context;

    /**
     * Delegates with -1 as onOffFlag.
     */
    public int registerRemoteAccessSink(String remoteDeviceName,
                                         int accessControlType, String deviceId)
    {
        return registerRemoteAccessSink(remoteDeviceName, accessControlType, deviceId, -1);
    }

    public int registerRemoteAccessSink(String remoteDeviceName,
                                         int accessControlType, String deviceId, int onOffFlag)
    {
        int accessControlResult = AvCorePlayerNative.registerRemoteAccess(context,
                                                    assets,
                                                    0,
                                                    remoteDeviceName,
                                                    accessControlType,
                                                    deviceId,
                                                    onOffFlag);
        return accessControlResult;
    }

    /**
     * The asset manager is captured once here and reused by every native call.
     */
    public AvCorePlayerRemoteAccessControl(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    public int cancelRemoteAccessRegistration()
    {
        return AvCorePlayerNative.cancelRegistration(context, assets, 0);
    }

    /**
     * A 5-byte buffer is filled by the native call; any nonzero return discards it and yields null
     * instead of a partial id.
     */
    public byte[] deweyGetDeviceId(String appName)
    {
        byte[] deviceId = new byte[5];
        int retval = AvCorePlayerNative.getDeviceId(context,
                                                    assets,
                                                    0,
                                                    deviceId,
                                                    appName);
        if (retval != 0)
            deviceId = null;

        return deviceId;
    }

}
