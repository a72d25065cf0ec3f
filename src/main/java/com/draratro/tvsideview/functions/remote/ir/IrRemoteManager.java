/*
 * Exposes the IR devices registered with an IrManager as device records whose uuid is "ir:" plus
 * the device instance id, and sends remote keys to them. Activation is asynchronous: activateIrMgr
 * passes the internal listener to the IR manager, which reports success or error to the caller's
 * listener and removes the records of unregistered devices. Selecting a device caches its power,
 * digit, delimiter and broadcast-type keys in fields that the send and tune methods and the
 * SendKeyTask runnables read. Channel tuning posts one key per 800 ms on a Handler, and a busy
 * flag drops new tune requests until a trailing runnable clears it.
 */
package com.draratro.tvsideview.functions.remote.ir;

import android.content.Context;
import android.os.Handler;

import app.infrared.devices.ChannelNumbers;
import app.devicerecord2.IrDeviceRecordBuilder;

import com.draratro.remotecontrol.ir.Device;
import com.draratro.remotecontrol.ir.DeviceCategory;
import com.draratro.remotecontrol.ir.IrManager;
import com.draratro.remotecontrol.ir.IrManagerFactory;
import com.draratro.remotecontrol.ir.Key;
import com.draratro.remotecontrol.ir.KeyType;
import com.draratro.remotecontrol.ir.Status;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IrRemoteManager {

    /**
     * Spacing in milliseconds between posted keys; each key actually queued adds this to the
     * running delay, and the trailing runnable that clears the busy flag is posted at the final
     * delay.
     */
    static final int IR_TUNE_INTERVAL = 800;

    private static final String TAG = "IR";

    private static final String MANUFACTURER_SONY = "Sony";

    private final Context mContext;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * every posted key send and flag reset runs on that thread.
     */
    private final Handler mHandler = new Handler();

    private final IrManager mIrMgr;

    /**
     * Set when a tune sequence starts and cleared only by the runnable posted after its last key;
     * while it is true, both tune paths return without sending anything.
     */
    private boolean mIsTuneExecuting = false;

    private IrRemoteActivateListener mActivateListener;

    private Device mSelectedIrDevice;

    /**
     * Indexes 0 to 9 hold the digit keys, index 10 holds the same key as 0, and indexes 11 and 12
     * hold the digit 11 and 12 keys, so a parsed channel number from 0 to 12 can index it
     * directly.
     */
    private final Key[] mNumKeyList = new Key[13];

    private Key mPowerKey;

    private Key mDelimiterKey;

    private Key mJpDigitalKey;

    private Key mJpCsKey;

    private Key mJpBsKey;

    /**
     * Reads mSelectedIrDevice when it runs, not when it is posted, so a task queued before the
     * selection is cleared sends nothing, and one queued before a new selection sends through the
     * newly selected device.
     */
    public class SendKeyTask implements Runnable {
        private final Key mKey;

        public SendKeyTask(Key key) {
            mKey = key;
        }

        @Override
        public void run() {
            if (mSelectedIrDevice != null) {
                mSelectedIrDevice.sendKey(mKey);
            }
        }
    }

    /**
     * These code points are compared against chars of the channel string, so '0' to '9' and '.'
     * are matched by value.
     */
    private static final int ASCII_CODE_ZERO = 0x30; // '0'

    private static final int ASCII_CODE_NINE = 0x39; // '9'

    private static final int ASCII_CODE_DELIMITER = 0x2e; // '.'

    public IrRemoteManager(Context context) {
        mContext = context;
        mIrMgr = IrManagerFactory.getNewInstance();
    }

    /**
     * Returns null when no device is selected, because createDeviceRecordFromIrDevice maps a null
     * device to null.
     */
    public DeviceRecord getSelectedIrDeviceRecord() {
        return createDeviceRecordFromIrDevice(mSelectedIrDevice);
    }

    public DeviceRecord getIrDeviceRecordFromUuid(String uuid) {
        Device irDevice = getIrDeviceFromUuid(uuid);
        if (irDevice == null) {
            return null;
        }
        return createDeviceRecordFromIrDevice(irDevice);
    }

    /**
     * Returns null rather than an empty list when IR is not activated or the registered devices
     * cannot be read, so callers must check for null.
     */
    public List<DeviceRecord> getIrDeviceRecords() {
        if (!isIrLibraryAvailable()) {
            return null;
        }
        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return null;
        }
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (Device device : deviceList) {
            result.add(createDeviceRecordFromIrDevice(device));
        }
        return result;
    }

    /**
     * The record uuid comes from getIrUuid, so it round-trips through getIrDeviceFromUuid; the
     * unique id is the device name and the category is the manufacturer name.
     */
    private DeviceRecord createDeviceRecordFromIrDevice(Device device) {
        if (device == null) {
            return null;
        }
        return new IrDeviceRecordBuilder(getIrUuid(device))
                .setUniqueId(device.getDeviceName())
                .setCategory(device.getManufacturerName())
                .build();
    }

    /**
     * For example, instance id 7 gives "ir:7"; getIrDeviceFromUuid and setSelectedIrDevice strip
     * the prefix to get 7 back.
     */
    public String getIrUuid(Device device) {
        return "ir:" + device.getInstanceId();
    }

    private Device getIrDeviceFromUuid(String uuid) {
        // The uuid must be non-null; any uuid without the "ir:" prefix yields null before the
        // library is consulted.
        if (!uuid.startsWith("ir:")) {
            return null;
        }
        if (!isIrLibraryAvailable()) {
            return null;
        }
        // Removes every "ir:" occurrence and parses the rest; a non-numeric remainder makes
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        int instanceId = Integer.valueOf(uuid.replace("ir:", ""));
        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return null;
        }
        for (Device device : deviceList) {
            if (instanceId == device.getInstanceId()) {
                return device;
            }
        }
        return null;
    }

    private boolean isIrLibraryAvailable() {
        if (mContext == null) {
            return false;
        }
        // The application context must be a TvSideView, whose activation state decides whether the
        // IR library may be queried.
        return ((TvSideView) mContext.getApplicationContext()).isIrActivated();
    }

    /**
     * An IllegalStateException from the IR manager is turned into null, which every caller treats
     * as a failure.
     */
    private List<Device> getRegisteredDevicesWrapper() {
        List<Device> deviceList;
        try {
            deviceList = mIrMgr.getRegisteredDevices();
        } catch (IllegalStateException e) {
            deviceList = null;
        }
        return deviceList;
    }

    /**
     * The listener is stored before activate is called, so callbacks delivered during activation
     * reach it; a RuntimeException thrown by activate is reported as an unsuccessful activation.
     */
    public void activateIrMgr(Context context, IrRemoteActivateListener listener) {
        mActivateListener = listener;
        try {
            mIrMgr.activate(context, mListener);
        } catch (RuntimeException e) {
            // activation failures are reported as an unsuccessful activation
            if (mActivateListener != null) {
                mActivateListener.onActivated(false);
            }
        }
    }

    public void inactivateIrMgr() {
        mIrMgr.inactivate();
    }

    /**
     * Bridges IR manager callbacks: activation success and error become onActivated(true) and
     * onActivated(false) on the caller's listener, and registration and attribute changes are
     * ignored.
     */
    private final IrManager.Listener mListener = new IrManager.Listener() {

        @Override
        public void onActivated(IrManager mgr) {
            if (mActivateListener != null) {
                mActivateListener.onActivated(true);
            }
        }

        @Override
        public void onError(Status status) {
            if (mActivateListener != null) {
                mActivateListener.onActivated(false);
            }
        }

        @Override
        public void onDeviceUnregistered(Device device) {

            // The record is rebuilt from the unregistered device with the same "ir:" uuid form, so
            // it matches the record stored for that device.
            if (mContext != null) {
                // remove the record of the unregistered device
                DeviceSettingsHelper.removeDeviceRecord(
                        (TvSideView)mContext.getApplicationContext(), createDeviceRecordFromIrDevice(device));
            }

            // deselect the device if it was the selected one
            if (mSelectedIrDevice != null && device.getInstanceId() == mSelectedIrDevice.getInstanceId()) {
                clearSelectedIrDevice();
            }
        }

        @Override
        public void onDeviceRegistered(Device device) {
        }

        @Override
        public void onDeviceAttributeChanged(Device device) {
        }

    };

    public interface IrRemoteActivateListener {
        void onActivated(boolean isSuccess);
    }

    /**
     * Synchronized with clearSelectedIrDevice so selection and key caching happen as one step. A
     * uuid without the prefix leaves the current selection as it is, but once the id is parsed the
     * selection is cleared before the library check, so any later failure leaves nothing selected.
     * Returns true when the instance id matches, even if the device has no usable keys.
     */
    public synchronized boolean setSelectedIrDevice(String uuid) {

        if (!uuid.startsWith("ir:")) {
            return false;
        }

        int instanceId = Integer.valueOf(uuid.replace("ir:", ""));

        clearSelectedIrDevice();
        if (!isIrLibraryAvailable()) {
            return false;
        }

        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return false;
        }

        for (Device device : deviceList) {
            if (instanceId != device.getInstanceId()) {
                continue;
            }
            mSelectedIrDevice = device;

            List<Key> keyList = device.getKeyList();
            for (Key key : keyList) {

                // Key types are passed through the workaround with the device category and
                // manufacturer before classification, so a key may be cached under a type other
                // than the one it reports.
                KeyType keyType = DigitKeyConvertWorkaround.convertToCorrectKeyType(
                        mContext, key.getType(), mSelectedIrDevice.getCategory(),
                        mSelectedIrDevice.getManufacturerName());

                // If a device has several keys of the same type, the last one in its key list is
                // the one kept.
                switch (keyType) {
                    case IR_KEY_POWER_TOGGLE:
                        mPowerKey = key;
                        break;

                    // Storing 0 at index 10 lets the broadcast-type path send the 0 key for
                    // channel number 10.
                    case IR_KEY_DIGIT_0: // digit 0 also serves as 10
                        mNumKeyList[0] = key;
                        mNumKeyList[10] = key;
                        break;
                    case IR_KEY_DIGIT_1:
                        mNumKeyList[1] = key;
                        break;
                    case IR_KEY_DIGIT_2:
                        mNumKeyList[2] = key;
                        break;
                    case IR_KEY_DIGIT_3:
                        mNumKeyList[3] = key;
                        break;
                    case IR_KEY_DIGIT_4:
                        mNumKeyList[4] = key;
                        break;
                    case IR_KEY_DIGIT_5:
                        mNumKeyList[5] = key;
                        break;
                    case IR_KEY_DIGIT_6:
                        mNumKeyList[6] = key;
                        break;
                    case IR_KEY_DIGIT_7:
                        mNumKeyList[7] = key;
                        break;
                    case IR_KEY_DIGIT_8:
                        mNumKeyList[8] = key;
                        break;
                    case IR_KEY_DIGIT_9:
                        mNumKeyList[9] = key;
                        break;
                    case IR_KEY_DELIMITER:
                        mDelimiterKey = key;
                        break;
                    case IR_KEY_DIGITAL_TERREST: // terrestrial digital
                        mJpDigitalKey = key;
                        break;
                    case IR_KEY_COM_SAT: // CS
                        mJpCsKey = key;
                        break;
                    case IR_KEY_BROADCAST_SAT: // BS
                        mJpBsKey = key;
                        break;
                    // Digits 11 and 12 are reached only through the broadcast-type path, which
                    // indexes mNumKeyList with a parsed number.
                    case IR_KEY_DIGIT_11:
                        mNumKeyList[11] = key;
                        break;
                    case IR_KEY_DIGIT_12:
                        mNumKeyList[12] = key;
                        break;
                    default:
                        break;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Resets the selection and every cached key, so later sends and tunes become no-ops until a
     * device is selected again.
     */
    public synchronized void clearSelectedIrDevice() {

        mSelectedIrDevice = null;

        for (int ii = 0; ii < mNumKeyList.length; ii++) {
            mNumKeyList[ii] = null;
        }
        mPowerKey = null;
        mDelimiterKey = null;
        mJpDigitalKey = null;
        mJpCsKey = null;
        mJpBsKey = null;
    }

    /**
     * Sends on the calling thread right away, not through the Handler, and does not check or set
     * the busy flag.
     */
    public void sendPowerKey() {

        if (mSelectedIrDevice == null) {
            return;
        }

        if (mPowerKey != null) {
            mSelectedIrDevice.sendKey(mPowerKey);
        }
    }

    private synchronized void setChannelNumTuning(boolean value) {
        mIsTuneExecuting = value;
    }

    /**
     * Example: "4.1" posts key 4 at 0 ms, the delimiter at 800 ms and key 1 at 1600 ms, then
     * clears the flag at 2400 ms. Characters other than digits and '.', and digits or delimiters
     * with no cached key, are skipped without adding delay. An empty string still sets the flag
     * and posts the reset at 0 ms.
     */
    private synchronized void tuneByChannelNum(String channelNum) {

        if (mSelectedIrDevice == null) {
            return;
        }

        if (channelNum == null) {
            return;
        }

        if (mIsTuneExecuting) {
            return;
        }

        setChannelNumTuning(true);

        int delay = 0;

        int[] keys = new int[channelNum.length()];

        for (int ii = 0; ii < channelNum.length(); ii++) {
            keys[ii] = channelNum.charAt(ii);

            // delimiter
            if (channelNum.charAt(ii) == ASCII_CODE_DELIMITER) {

                if (mDelimiterKey == null) {
                    continue;
                }

                mHandler.postDelayed(new SendKeyTask(mDelimiterKey), delay);

            } else
            // digit
            if (ASCII_CODE_ZERO <= keys[ii] && keys[ii] <= ASCII_CODE_NINE) {

                // Only indexes 0 to 9 are reachable here, so the 10 to 12 slots are never used by
                // this path.
                int num = keys[ii] - ASCII_CODE_ZERO;
                if (mNumKeyList[num] == null) {
                    continue;
                }
                mHandler.postDelayed(new SendKeyTask(mNumKeyList[num]), delay);
            } else {
                continue;
            }

            delay += IR_TUNE_INTERVAL;

        }

        // Posted at the final delay, after the last key, so the flag stays set for the whole
        // sequence.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setChannelNumTuning(false);
            }
        }, delay);

    }

    /**
     * Unlike the plain path, this one does not check mSelectedIrDevice; its public caller checks
     * it first. A result of -1 returns before the flag is set, and any other result indexes
     * mNumKeyList, so it must lie in 0 to 12.
     */
    private synchronized void tuneByChannelNumForJp(String channelNum, BroadcastingTypeManager.BroadcastingType type) {

        int number = ChannelNumbers.parseChannel(channelNum, type);
        if (number == -1) {
            return;
        }

        if (mIsTuneExecuting) {
            return;
        }

        setChannelNumTuning(true);

        int delay = 0;
        // Example: Digital type, number 5, all keys cached: the digital key is sent at 0 ms, key 5
        // at 800 ms, and the flag is cleared at 1600 ms. If the digit key is missing, nothing is
        // sent and the flag is cleared at 0 ms. A missing broadcast-type key just sends the digit
        // at 0 ms.
        if (mNumKeyList[number] != null) {

            switch (type) {
                case Digital:
                    if (mJpDigitalKey != null) {
                        mHandler.postDelayed(new SendKeyTask(mJpDigitalKey), 0);
                        delay += IR_TUNE_INTERVAL;
                    }
                    break;
                case BS:
                    if (mJpBsKey != null) {
                        mHandler.postDelayed(new SendKeyTask(mJpBsKey), 0);
                        delay += IR_TUNE_INTERVAL;
                    }
                    break;
                case CS:
                    if (mJpCsKey != null) {
                        mHandler.postDelayed(new SendKeyTask(mJpCsKey), 0);
                        delay += IR_TUNE_INTERVAL;
                    }
                    break;
                default:
                    break;
            }

            mHandler.postDelayed(new SendKeyTask(mNumKeyList[number]), delay);
            delay += IR_TUNE_INTERVAL;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setChannelNumTuning(false);
            }
        }, delay);
    }

    /**
     * Ignores the selected device and searches every registered device for the given category with
     * manufacturer "Sony". It sends the first power toggle key of the first match directly and
     * compares the raw key type without the digit workaround.
     */
    public boolean sendIrPowerKey(IrDeviceCategory deviceCategory) {

        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return false;
        }

        for (Device device : deviceList) {

            if (device.getCategory() == deviceCategory.getCategory() &&
                    device.getManufacturerName().equals(MANUFACTURER_SONY)) {

                List<Key> keyList = device.getKeyList();
                for (Key key : keyList) {
                    Objects.toString(key.getType());
                    if (key.getType().equals(KeyType.IR_KEY_POWER_TOGGLE)) {
                        device.sendKey(key);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the power toggle key to the IR device with the given uuid.
     *
     * @param devUri uuid of the IR device
     * @return true if a power key was sent
     */
    public boolean sendConnectDevicePowerKey(String devUri) {

        // Returns false for a uuid without the prefix, when IR is not activated, or when no
        // registered device has that instance id; the key type is compared raw, as in
        // sendIrPowerKey.
        Device device = getIrDeviceFromUuid(devUri);
        if (device == null) {
            return false;
        }
        for (Key key : device.getKeyList()) {
            Objects.toString(key.getType());
            if (key.getType().equals(KeyType.IR_KEY_POWER_TOGGLE)) {
                device.sendKey(key);
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the registered devices without the library availability check that getIrDeviceRecords
     * performs.
     */
    public boolean isCategoryAvailable(IrDeviceCategory irDeviceCategory) {

        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return false;
        }

        for (Device device : deviceList) {
            if (device.getCategory() == irDeviceCategory.getCategory() &&
                    device.getManufacturerName().equals(MANUFACTURER_SONY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares raw instance ids, so callers pass the number without the "ir:" prefix.
     */
    public boolean isDeviceRegistered(int instanceId) {
        if (!isIrLibraryAvailable()) {
            return false;
        }
        List<Device> deviceList = getRegisteredDevicesWrapper();
        if (deviceList == null) {
            return false;
        }

        for (Device device : deviceList) {
            if (instanceId == device.getInstanceId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The imageUri argument is used as the device uuid to select. A non-null type takes the
     * broadcast-type path; null takes the character-by-character path.
     */
    public void tuneByChannelNum(String channelNum, BroadcastingTypeManager.BroadcastingType type, String imageUri) {

        clearSelectedIrDevice();
        setSelectedIrDevice(imageUri);

        if (mSelectedIrDevice == null) {
            return;
        }

        if (type != null) {
            tuneByChannelNumForJp(channelNum, type);
        } else {
            tuneByChannelNum(channelNum);
        }
    }

    /**
     * Maps the app's device kinds to the IR library categories; sendIrPowerKey and
     * isCategoryAvailable compare these categories by identity.
     */
    public static enum IrDeviceCategory {

        TV(DeviceCategory.TV),
        BDP(DeviceCategory.BLU_RAY_PLAYER),
        BDV(DeviceCategory.HOME_THEATER_BLU_RAY),
        NET_BOX(DeviceCategory.NETWORK_VIDEO_PLAYER);

        private final DeviceCategory irDeviceCategory;

        IrDeviceCategory(DeviceCategory deviceCategory) {
            irDeviceCategory = deviceCategory;
        }

        public DeviceCategory getCategory() {
            return irDeviceCategory;
        }
    }

    /**
     * An unknown uuid or device falls back to the unknown icon. Recorder, player and VCR-like
     * categories share the Blu-ray player icon, and tuner-like categories share the set-top box
     * icon.
     */
    public int getIconId(String uuid) {
        Device device = getIrDeviceFromUuid(uuid);
        int icon;
        if (device == null) {
            return R.drawable.tvsideview_common_icon_device_unknown;
        }

        switch (device.getCategory()) {
            case PC_MEDIA_CENTER:
                icon = R.drawable.tvsideview_common_icon_device_other_sony;
                break;
            case TV:
                icon = R.drawable.tvsideview_common_icon_device_tv;
                break;
            case BLU_RAY_PLAYER:
            case BLU_RAY_RECORDER:
            case DVD_PLAYER:
            case DVD_RECORDER:
            case VCR:
            case PVR:
            case DVD_PVR_COMBO:
            case DVD_VCR_COMBO:
                icon = R.drawable.tvsideview_common_icon_device_blu_ray_player;
                break;
            case SATELITE:
            case CABLE:
            case STB:
                icon = R.drawable.tvsideview_common_icon_device_tuner_stb;
                break;
            case HOME_THEATER_BLU_RAY:
            case HOME_THEATER_DVD:
            case HOME_THEATER_SPEAKER:
                icon = R.drawable.tvsideview_common_icon_device_home_theater_system;
                break;
            case AUDIO_AMP:
                icon = R.drawable.tvsideview_common_icon_device_audio_amplifier;
                break;
            case NETWORK_VIDEO_PLAYER:
                icon = R.drawable.tvsideview_common_icon_device_unknown;
                break;
            default:
                icon = R.drawable.tvsideview_common_icon_device_unknown;
                break;
        }
        return icon;
    }

    /**
     * Uses the same category grouping as getIconId but returns the large pictogram drawables, with
     * picto 05 for unknown devices, network video players and any unlisted category.
     */
    public int getLargeIconId(String uuid) {
        Device device = getIrDeviceFromUuid(uuid);
        if (device == null) {
            return R.drawable.tvs_common_icon_device_picto_05;
        }

        int largeIcon;
        switch (device.getCategory()) {
            case PC_MEDIA_CENTER:
                largeIcon = R.drawable.tvs_common_icon_device_other_sony_picto_01;
                break;
            case TV:
                largeIcon = R.drawable.tvs_common_icon_device_picto_18;
                break;
            case BLU_RAY_PLAYER:
            case BLU_RAY_RECORDER:
            case DVD_PLAYER:
            case DVD_RECORDER:
            case VCR:
            case PVR:
            case DVD_PVR_COMBO:
            case DVD_VCR_COMBO:
                largeIcon = R.drawable.tvs_common_icon_device_picto_03;
                break;
            case SATELITE:
            case CABLE:
            case STB:
                largeIcon = R.drawable.tvs_common_icon_device_picto_01;
                break;
            case HOME_THEATER_BLU_RAY:
            case HOME_THEATER_DVD:
            case HOME_THEATER_SPEAKER:
                largeIcon = R.drawable.tvs_common_icon_device_picto_02;
                break;
            case AUDIO_AMP:
                largeIcon = R.drawable.tvs_common_icon_device_picto_06;
                break;
            case NETWORK_VIDEO_PLAYER:
            default:
                largeIcon = R.drawable.tvs_common_icon_device_picto_05;
                break;
        }
        return largeIcon;
    }

}
