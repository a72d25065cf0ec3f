package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * Remote Controller client. This class is used to control DMR.
 */
public class DlnaDmcRc {
    private static final String TAG = "Huey";

    private String mDmrUDN;
    /**
     * mService is static, so each successful create() replaces the service used by every existing
     * instance, whatever its target.
     */
    private static IUpnpServiceCp mService = null;

    /**
     * Nothing here changes this field, so every call addresses instance 0 of the DMR.
     */
    private int mInstanceID = 0;

    /**
     * Creates a new instance.
     *
     * @param context Context (not used).
     * @param service UPnP control point service.
     * @param dmrUDN Device UDN of target.
     * @return If new instance of the class created return its reference.
     *          Otherwise return null.
     */
    public static DlnaDmcRc create(Context context, IUpnpServiceCp service, String dmrUDN) {
        // A null service returns null before mService is touched, so the previous service stays in
        // place for existing instances.
        if (service == null) {
            Log.e(TAG, "UpnpServiceCp == null");
            return null;
        }
        mService = service;

        DlnaDmcRc retval = null;
        try {
            retval = new DlnaDmcRc();
            retval.mDmrUDN = dmrUDN;
            return retval;
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "create failed:", ex);
            return null;
        } catch (SecurityException ex) {
            Log.d(TAG, "create failed:", ex);
            return null;
        }
    }

    /**
     * Get the mute state of the DMR.
     *
     * @param channnel Name of channel.
     * @return Mute state, or -1 on error.
     */
    public final int getMute(String channnel) {
        try {
            int ret = mService.getMute(mDmrUDN, mInstanceID, channnel);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getMute: ",e);
        }

        return -1;
    }

    /**
     * Get the volume level of the DMR.
     *
     * @param channnel Name of channel.
     * @return Volume level.
     */
    public final int getVolume(String channnel) {
        try {
            int ret = mService.getVolume(mDmrUDN, mInstanceID, channnel);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getVolume: ",e);
        }

        return -1;
    }

    /**
     * Get the volume level in DB of the DMR.
     *
     * @param channnel Name of channel.
     * @return Volume level.
     */
    public final int getVolumeDB(String channnel) {
        try {
            int ret = mService.getVolumeDB(mDmrUDN, mInstanceID, channnel);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getVolumeDB: ",e);
        }

        return -1;
    }

    /**
     * Lists the presets of the DMR.
     */
    public final PresetNameList listPreset() {
        try {
            // Returns null both when the service gives no blob and on a RemoteException.
            byte[] blob =  mService.listPreset(mDmrUDN, mInstanceID);
            if (blob == null) {
                Log.e(TAG, "listPreset returns null");
                return null;
            }
            // The blob must hold a PresetNameList written in its Parcel layout.
            PresetNameList ret = PresetNameList.blob2PresetNameList(blob);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in listPreset: ",e);
        }

        return null;
    }

    /**
     * Selects a preset of the DMR.
     */
    public final int selectPreset(String presetName) {
        try {
            int ret = mService.selectPreset(mDmrUDN, mInstanceID, presetName);

            return ret;
        } catch (RemoteException e) {
             Log.e(TAG, "Error occured in selectPreset: ",e);
        }

        return -1;
    }


    /** Sets the mute state of the DMR. */
    public final int setMute(String channnel, boolean desiredMute) {
        try {
            int ret = mService.setMute(mDmrUDN, mInstanceID, channnel, desiredMute);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setMute: ",e);
        }

        return -1;
    }


    /**
     * Sets the volume level of the DMR.
     */
    public final int setVolume(String channnel, int desiredVolume) {
        try {
            int ret = mService.setVolume(mDmrUDN, mInstanceID, channnel, desiredVolume);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setVolume: ",e);
        }

        return -1;
    }

    /** Sets the volume level in DB of the DMR. */
    public final int setVolumeDB(String channnel, int desiredVolumeDB) {
        try {
            int ret = mService.setVolumeDB(mDmrUDN, mInstanceID, channnel, desiredVolumeDB);

            return ret;
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setVolumeDB: ",e);
        }

        return -1;
    }

}
