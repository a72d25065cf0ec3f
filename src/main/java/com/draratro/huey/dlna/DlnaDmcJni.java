/*
 * Declares the Java side of a native control interface; every member except the constructor and
 * the seek-unit constants is a native instance method. All but dlnadmcCallSoapAction take a
 * service id and a subscription id first. Each returns an int, a string array or a result object
 * such as TransportInfo or PresetNameList, and those objects are built by the native code. The
 * class holds no fields, so callers in the package can share one instance.
 */
package com.draratro.huey.dlna;

/*package*/
class DlnaDmcJni {

    /**
     * Nothing to set up: native instance methods bind per class, so any instance reaches the same
     * functions.
     */
    public DlnaDmcJni() {}

    /**
     * Native methods have no Java body; calling one before the library implementing it is loaded
     * throws UnsatisfiedLinkError.
     */
    public native String[] dlnadmcGetCurrentTransportActions(String serviceId, int subscriptionId);

    /**
     * Values for the unit argument of dlnadmcSeek, 0 to 8 in declaration order; as compile-time
     * constants they are inlined into callers, so renumbering them means recompiling the callers.
     */
    public static final int SEEK_UNIT_TRACK_NR = 0;
    public static final int SEEK_UNIT_ABS_TIME = 1;
    public static final int SEEK_UNIT_REL_TIME = 2;
    public static final int SEEK_UNIT_ABS_COUNT = 3;
    public static final int SEEK_UNIT_REL_COUNT = 4;
    public static final int SEEK_UNIT_CHANNEL_FREQ = 5;
    public static final int SEEK_UNIT_TAPE_INDEX = 6;
    public static final int SEEK_UNIT_FRAM = 7;
    public static final int SEEK_UNIT_X_DLNA_REL_BYTE = 8;

    public native TransportInfo dlnadmcGetTransportInfo(String serviceId, int subscriptionId);

    public native TransportSettings dlnadmcGetTransportSettings(String serviceId, int subscriptionId);
    public native PositionInfo dlnadmcGetPositionInfo(String serviceId, int subscriptionId);
    public native MediaInfo dlnadmcGetMediaInfo(String serviceId, int subscriptionId);
    public native DmrDeviceCapabilities dlnadmcGetDeviceCapabilities(String serviceId, int subscriptionId);

   public native int dlnadmcSetAVTransportURI(String serviceId, int subscriptionId, String mediaUrl, String mediaMetaData);

    public native int dlnadmcSetPlayMode(String serviceId, int subscriptionId, String playMode);

    public native int dlnadmcPlay(String serviceId, int subscriptionId, String playSpeed);

    public native int dlnadmcStop(String serviceId, int subscriptionId);

    public native int dlnadmcPause(String serviceId, int subscriptionId);

    public native int dlnadmcPrevious(String serviceId, int subscriptionId);

    public native int dlnadmcNext(String serviceId, int subscriptionId);

    public native int dlnadmcSeek(String serviceId, int subscriptionId, int unit, String target);

    /**
     * Unlike the other methods this takes no subscription id; the action is named by service type
     * and action name, with argument names and values passed in two separate arrays.
     */
    public native int dlnadmcCallSoapAction(String serviceId, String serviceType, String actionName, String[] argNameList, String[] argValueList);

    public native int dlnadmcSetNextAVTransportURI(String serviceId, int subscriptionId, String mediaUrl, String mediaMetaData);

    public native int dlnadmcRcSetVolume(String serviceId, int subscriptionId, String channel, int desiredVolume);

    public native int dlnadmcRcSetVolumeDB(String serviceId, int subscriptionId, String channel, int VolumeDB);

    public native int dlnadmcRcGetVolume(String serviceId, int subscriptionId, String channel);

    public native int dlnadmcRcGetVolumeDB(String serviceId, int subscriptionId, String channel);

    public native PresetNameList dlnadmcRcListPreset(String serviceId, int subscriptionId);

    public native int dlnadmcRcSelectPreset(String serviceId, int subscriptionId, String presetName);

    public native int dlnadmcRcSetMute(String serviceId, int subscriptionId, String channel, boolean desiredMute);

    public native int dlnadmcRcGetMute(String serviceId, int subscriptionId, String channel);
}
