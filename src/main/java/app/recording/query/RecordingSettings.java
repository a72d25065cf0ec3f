/*
 * Keeps recording filter settings in a private SharedPreferences file and answers queries built
 * from them. The constructor reads each flag stored as 1 or 0; a missing or other value makes it
 * call reset, which writes defaults and stops reading. load takes new values and saves them, and
 * saveAll writes the flags, marking id and two device-id sets back in one apply. Several query
 * methods combine a stored flag with its active switch, so that flag has no effect while the
 * switch is off. getInstance keeps one shared instance.
 */
package app.recording.query;

import android.content.Context;
import android.content.SharedPreferences;

import app.recording.RecordingFlags;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordingSettings {

    public static final String TAG = "h";

    /**
     * Each boolean is stored as an int so a missing key, read as VALUE_UNSET, can be told apart
     * from false.
     */
    public static final int VALUE_TRUE = 1;
    public static final int VALUE_FALSE = 0;
    public static final int VALUE_UNSET = -1;

    public static final String PREFS_NAME = "com.draratro.tvsideview.common.recording.d.s.PREFERENCES";

    public static final String KEY_ALL_DEVICE_OK = "ALL_DEVICE_OK";

    public static final String KEY_BOX_CHECKED_DEVICE_SET = "BOX_CHECKED_DEVICE_SET";
    public static final String KEY_BOX_NOT_CHECKED_DEVICE_SET = "BOX_NOT_CHECKED_DEVICE_SET";

    public static final String KEY_ODEKAKE_HD = "ODEKAKE_HD";
    public static final String KEY_ODEKAKE = "ODEKAKE";
    public static final String KEY_OMAKASE_RECORDING = "OMAKASE_RECORDING";
    public static final String KEY_USER_RECORDING = "USER_RECORDING";
    public static final String KEY_NEW_ONLY = "NEW_ONLY";

    public static final String KEY_ODEKAKE_HD_ACTIVE = "ODEKAKE_HD_ACTIVE";
    public static final String KEY_ODEKAKE_ACTIVE = "ODEKAKE_ACTIVE";
    public static final String KEY_OMAKASE_ACTIVE = "OMAKASE_ACTIVE";
    public static final String KEY_MARKING_ID_ACTIVE = "MARKING_ID_ACTIVE";
    public static final String KEY_MARKING_ID = "MARKING_ID";

    /**
     * Built on the first getInstance call; later calls ignore their context argument.
     */
    public static RecordingSettings instance = null;

    public SharedPreferences preferences;

    /**
     * When true, every device counts as allowed regardless of deviceChecks.
     */
    public boolean allDevicesOk;

    public RecordingFlags recordingState;

    public boolean odekakeHdActive;
    public boolean odekakeActive;
    public boolean omakaseActive;
    public boolean markingIdActive;

    /**
     * Device id to flag; ids from the checked set load as false and ids from the not-checked set
     * as true, and the save methods write them back the same way, so true marks a device to filter
     * out.
     */
    public HashMap<String, Boolean> deviceChecks;

    public RecordingSettings(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Any value other than 1 or 0, including a missing key, sends the constructor to reset,
        // which overwrites whatever was read so far with defaults and saves them; the return then
        // skips the rest.
        switch (this.preferences.getInt(KEY_ALL_DEVICE_OK, VALUE_UNSET)) {
            case VALUE_TRUE:
                this.allDevicesOk = true;
                break;
            case VALUE_FALSE:
                this.allDevicesOk = false;
                break;
            default:
                reset();
                return;
        }

        boolean firstFlag;
        // The five flags below feed RecordingFlags in order, so its first to fifth flags match
        // ODEKAKE_HD, ODEKAKE, OMAKASE_RECORDING, USER_RECORDING and NEW_ONLY, as in saveAll.
        switch (this.preferences.getInt(KEY_ODEKAKE_HD, VALUE_UNSET)) {
            case VALUE_TRUE:
                firstFlag = true;
                break;
            case VALUE_FALSE:
                firstFlag = false;
                break;
            default:
                reset();
                return;
        }

        boolean secondFlag;
        switch (this.preferences.getInt(KEY_ODEKAKE, VALUE_UNSET)) {
            case VALUE_TRUE:
                secondFlag = true;
                break;
            case VALUE_FALSE:
                secondFlag = false;
                break;
            default:
                reset();
                return;
        }

        boolean thirdFlag;
        switch (this.preferences.getInt(KEY_OMAKASE_RECORDING, VALUE_UNSET)) {
            case VALUE_TRUE:
                thirdFlag = true;
                break;
            case VALUE_FALSE:
                thirdFlag = false;
                break;
            default:
                reset();
                return;
        }

        boolean fourthFlag;
        switch (this.preferences.getInt(KEY_USER_RECORDING, VALUE_UNSET)) {
            case VALUE_TRUE:
                fourthFlag = true;
                break;
            case VALUE_FALSE:
                fourthFlag = false;
                break;
            default:
                reset();
                return;
        }

        boolean fifthFlag;
        switch (this.preferences.getInt(KEY_NEW_ONLY, VALUE_UNSET)) {
            case VALUE_TRUE:
                fifthFlag = true;
                break;
            case VALUE_FALSE:
                fifthFlag = false;
                break;
            default:
                reset();
                return;
        }

        // A missing marking id stays null and does not cause a reset.
        String markingId = this.preferences.getString(KEY_MARKING_ID, null);

        this.recordingState = new RecordingFlags(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, markingId);

        switch (this.preferences.getInt(KEY_ODEKAKE_HD_ACTIVE, VALUE_UNSET)) {
            case VALUE_TRUE:
                this.odekakeHdActive = true;
                break;
            case VALUE_FALSE:
                this.odekakeHdActive = false;
                break;
            default:
                reset();
                return;
        }

        switch (this.preferences.getInt(KEY_ODEKAKE_ACTIVE, VALUE_UNSET)) {
            case VALUE_TRUE:
                this.odekakeActive = true;
                break;
            case VALUE_FALSE:
                this.odekakeActive = false;
                break;
            default:
                reset();
                return;
        }

        switch (this.preferences.getInt(KEY_OMAKASE_ACTIVE, VALUE_UNSET)) {
            case VALUE_TRUE:
                this.omakaseActive = true;
                break;
            case VALUE_FALSE:
                this.omakaseActive = false;
                break;
            default:
                reset();
                return;
        }

        switch (this.preferences.getInt(KEY_MARKING_ID_ACTIVE, VALUE_UNSET)) {
            case VALUE_TRUE:
                this.markingIdActive = true;
                break;
            case VALUE_FALSE:
                this.markingIdActive = false;
                break;
            default:
                reset();
                return;
        }

        // Missing sets read as empty, leaving deviceChecks empty; an id present in both sets ends
        // up true because the not-checked loop runs last.
        Set<String> checkedDevices = this.preferences.getStringSet(KEY_BOX_CHECKED_DEVICE_SET, new HashSet());
        Set<String> notCheckedDevices = this.preferences.getStringSet(KEY_BOX_NOT_CHECKED_DEVICE_SET, new HashSet());

        this.deviceChecks = new HashMap<>();

        if (checkedDevices.size() != 0 || notCheckedDevices.size() != 0) {
            for (String deviceId: checkedDevices) {
                this.deviceChecks.put(deviceId, false);
            }
            for (String deviceId: notCheckedDevices) {
                this.deviceChecks.put(deviceId, true);
            }
        }
    }

    public static RecordingSettings getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingSettings(context);
        }
        return instance;
    }

    /**
     * Writes VALUE_TRUE or VALUE_FALSE, the only values the constructor accepts without resetting.
     */
    public final void putFlag(SharedPreferences.Editor editor, String key, boolean flag) {
        if (flag) {
            editor.putInt(key, VALUE_TRUE);
        } else {
            editor.putInt(key, VALUE_FALSE);
        }
    }

    /**
     * recordingState and deviceChecks must be non-null; apply updates the in-memory preferences at
     * once and writes to disk asynchronously.
     */
    public final void saveAll() {
        SharedPreferences.Editor editor = this.preferences.edit();

        putFlag(editor, KEY_ALL_DEVICE_OK, this.allDevicesOk);

        putFlag(editor, KEY_ODEKAKE_HD, this.recordingState.isFirstFlag());
        putFlag(editor, KEY_ODEKAKE, this.recordingState.isSecondFlag());
        putFlag(editor, KEY_OMAKASE_RECORDING, this.recordingState.isThirdFlag());
        putFlag(editor, KEY_USER_RECORDING, this.recordingState.isFourthFlag());
        putFlag(editor, KEY_NEW_ONLY, this.recordingState.isFifthFlag());

        putFlag(editor, KEY_ODEKAKE_HD_ACTIVE, this.odekakeHdActive);
        putFlag(editor, KEY_ODEKAKE_ACTIVE, this.odekakeActive);
        putFlag(editor, KEY_OMAKASE_ACTIVE, this.omakaseActive);
        putFlag(editor, KEY_MARKING_ID_ACTIVE, this.markingIdActive);
        // The marking id is written even while markingIdActive is false, so turning the switch
        // back on restores it.
        editor.putString(KEY_MARKING_ID, this.recordingState.getLabel());

        saveCheckedDevices(editor);
        saveNotCheckedDevices(editor);

        editor.apply();
    }

    public final void saveCheckedDevices(SharedPreferences.Editor editor) {
        // Ids mapped to false go to the checked set and saveNotCheckedDevices writes the true
        // ones, so the constructor rebuilds the same map.
        HashSet<String> checkedDeviceIds = new HashSet<>();
        for (Map.Entry<String, Boolean> deviceCheck: this.deviceChecks.entrySet()) {
            if (!deviceCheck.getValue()) {
                checkedDeviceIds.add(deviceCheck.getKey());
            }
        }
        editor.putStringSet(KEY_BOX_CHECKED_DEVICE_SET, checkedDeviceIds);
    }

    public final void saveNotCheckedDevices(SharedPreferences.Editor editor) {
        HashSet<String> checkedDeviceIds = new HashSet<>();
        for (Map.Entry<String, Boolean> deviceCheck: this.deviceChecks.entrySet()) {
            if (deviceCheck.getValue()) {
                checkedDeviceIds.add(deviceCheck.getKey());
            }
        }
        editor.putStringSet(KEY_BOX_NOT_CHECKED_DEVICE_SET, checkedDeviceIds);
    }

    /**
     * The selection's own map is kept, not copied, so later putDevice calls on that selection
     * change deviceChecks here; allDevicesOk comes from isAllChecked, which is false for an empty
     * selection.
     */
    public void load(DeviceSelection deviceSelection, RecordingFlags recordingState, boolean odekakeHdActive, boolean odekakeActive, boolean omakaseActive, boolean markingIdActive) {
        this.allDevicesOk = deviceSelection.isAllChecked();
        this.deviceChecks = deviceSelection.getDeviceChecks();
        this.recordingState = recordingState;
        this.odekakeHdActive = odekakeHdActive;
        this.odekakeActive = odekakeActive;
        this.omakaseActive = omakaseActive;
        this.markingIdActive = markingIdActive;
        saveAll();
    }

    public boolean isReset() {
        return this.allDevicesOk;
    }

    /**
     * Reports a device as not checked only when not all devices are allowed and its entry is true;
     * unknown ids give false.
     */
    public boolean isDeviceNotChecked(String deviceId) {
        if (this.allDevicesOk) {
            return false;
        }
        Boolean check = this.deviceChecks.get(deviceId);
        return check != null? check : false;
    }

    /**
     * Unlike isDeviceNotChecked this ignores allDevicesOk; unknown ids give false.
     */
    public boolean isDeviceSelected(String deviceId) {
        Boolean check = this.deviceChecks.get(deviceId);
        return check != null? check : false;
    }

    public boolean isNewOnly() {
        return this.recordingState.isFifthFlag();
    }

    public boolean isOdekakeHd() {
        return this.recordingState.isFirstFlag();
    }

    /**
     * With its active switch off the flag reads false; isOdekakeEnabled follows the same rule.
     */
    public boolean isOdekakeHdEnabled() {
        return this.odekakeHdActive? this.recordingState.isFirstFlag() : false;
    }

    public boolean isOdekake() {
        return this.recordingState.isSecondFlag();
    }

    public boolean isOdekakeEnabled() {
        return this.odekakeActive? this.recordingState.isSecondFlag() : false;
    }

    /**
     * False only when the third flag is off and the fourth is on: (third, fourth) = (true, any)
     * gives true, (false, false) true, (false, true) false.
     */
    public boolean isOmakaseValid() {
        return !this.recordingState.isThirdFlag() && !this.recordingState.isFourthFlag() || this.recordingState.isThirdFlag();
    }

    /**
     * With omakaseActive off the check passes; isUserRecordingAllowed is gated by the same switch.
     */
    public boolean isOmakaseAllowed() {
        return this.omakaseActive? isOmakaseValid() : true;
    }

    public boolean isOmakaseRecording() {
        return this.recordingState.isThirdFlag();
    }

    /**
     * Mirror of isOmakaseValid: false only when the third flag is on and the fourth is off.
     */
    public boolean isUserRecordingValid() {
        return !this.recordingState.isThirdFlag() && !this.recordingState.isFourthFlag() || this.recordingState.isFourthFlag();
    }

    public boolean isUserRecordingAllowed() {
        return this.omakaseActive? isUserRecordingValid() : true;
    }

    public boolean isUserRecording() {
        return this.recordingState.isFourthFlag();
    }

    /**
     * True only when every device is allowed and no recording restriction applies.
     */
    public boolean isAllEnabled() {
        return this.allDevicesOk && isAllRecordingEnabled();
    }

    /**
     * Returns false as soon as any restriction is in effect; after reset on a fresh instance, with
     * every flag false and no active marking id, it returns true.
     */
    public boolean isAllRecordingEnabled() {
        if (isOdekakeHdEnabled()) {
            return false;
        }
        if (isOdekakeEnabled()) {
            return false;
        }
        if (!isOmakaseAllowed()) {
            return false;
        }
        if (!isUserRecordingAllowed()) {
            return false;
        }
        if (isNewOnly()) {
            return false;
        }
        return getActiveMarkingId() == null;
    }

    /**
     * Empty when all devices are allowed; otherwise the ids whose entry is true, in HashMap order.
     */
    public List<String> getNotCheckedDeviceIds() {
        List<String> deviceIds = new ArrayList<>();
        if (!this.allDevicesOk) {
            for (Map.Entry<String, Boolean> deviceCheck: this.deviceChecks.entrySet()) {
                if (deviceCheck.getValue()) {
                    deviceIds.add(deviceCheck.getKey());
                }
            }
        }
        return deviceIds;
    }

    /**
     * Returns the live key set of deviceChecks, so it reflects later changes and removing an id
     * from it removes that entry.
     */
    public Set<String> getDeviceIds() {
        return this.deviceChecks.keySet();
    }

    /**
     * null while the marking id switch is off, even when an id is stored.
     */
    public String getActiveMarkingId() {
        return this.markingIdActive? getMarkingId() : null;
    }

    public String getMarkingId() {
        return this.recordingState.getLabel();
    }

    /**
     * Builds flags already resolved against their active switches, so consumers need not check the
     * switches; omakase and user recording come back true whenever omakaseActive is off.
     */
    public RecordingFlags toRecordingState() {
        return new RecordingFlags(isOdekakeHdEnabled(), isOdekakeEnabled(), isOmakaseAllowed(), isUserRecordingAllowed(), isNewOnly(), getActiveMarkingId());
    }

    /**
     * Keeps every device when allDevicesOk is true; otherwise drops only devices whose entry is
     * true, so devices absent from deviceChecks are kept.
     */
    public List<DeviceRecord> filterDevices(List<DeviceRecord> devices) {
        List<DeviceRecord> filteredDevices = new ArrayList<>();
        for (DeviceRecord device: devices) {
            if (!isDeviceNotChecked(device.getUuid()) || this.allDevicesOk) {
                filteredDevices.add(device);
            }
        }
        return filteredDevices;
    }

    /**
     * Defaults allow everything and are saved at once; markingIdActive is not assigned here, and
     * when the constructor falls through to reset it is still false, so no marking id is active.
     */
    public void reset() {
        this.allDevicesOk = true;
        this.deviceChecks = new HashMap<>();
        this.recordingState = new RecordingFlags(false, false, false, false, false, null);
        this.odekakeHdActive = true;
        this.odekakeActive = true;
        this.omakaseActive = true;
        saveAll();
    }

    /**
     * Collects per-device flags before they are handed to load.
     */
    public static class DeviceSelection {

        public HashMap<String, Boolean> deviceChecks;

        public DeviceSelection() {
            this.deviceChecks = new HashMap<>();
        }

        public HashMap<String, Boolean> getDeviceChecks() {
            return this.deviceChecks;
        }

        /**
         * True when the map is non-empty and all values are equal, all true or all false: {a=true,
         * b=true} and {a=false} give true, {a=true, b=false} and an empty map give false.
         */
        public boolean isAllChecked() {
            if (this.deviceChecks.containsValue(true) && !this.deviceChecks.containsValue(false)) {
                return true;
            }
            if (!this.deviceChecks.containsValue(true) && this.deviceChecks.containsValue(false)) {
                return true;
            }
            return false;
        }

        public void putDevice(String deviceId, boolean flag) {
            this.deviceChecks.put(deviceId, flag);
        }
    }
}
