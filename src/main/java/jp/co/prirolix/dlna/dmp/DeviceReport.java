/*
 * Result of one device check: a status code plus the device-type codes that were found, which
 * callers query one type at a time.
 */
package jp.co.prirolix.dlna.dmp;

class DeviceReport {
    
    public static final int DEVICE_STATUS_NOTHING = 1;
    public static final int DEVICE_STATUS_DETECTED = 2;
    
    public static final int DEVICE_TYPE_USB = 0x40;
    public static final int DEVICE_TYPE_BLUETOOTH = 0x10;
    public static final int DEVICE_TYPE_NFC = 0x20;
    public static final int DEVICE_TYPE_HDMI = 0x50;
    public static final int DEVICE_TYPE_WIFI_DIRECT = 0x30;
    
    private int mStatus;
    private int[] mDevices;
    
    /**
     * The array is stored as given, not copied.
     */
    public DeviceReport(int status, int[] devices) {
        mStatus = status;
        mDevices = devices;
    }
    
    public int getStatus() {
        return mStatus;
    }
    
    /**
     * Linear search that returns true as soon as an element equals type. A null or empty array
     * gives false. For example, with devices {0x40, 0x50}, DEVICE_TYPE_HDMI gives true and
     * DEVICE_TYPE_NFC gives false.
     */
    public boolean getDevice(int type) {
        boolean ret = false;
        
        if (mDevices != null) {
            for (int i = 0; i < mDevices.length; i++) {
                if (mDevices[i] == type) {
                    ret = true;
                    break;
                }
            }       
        }
        
        return ret;
    }
}
