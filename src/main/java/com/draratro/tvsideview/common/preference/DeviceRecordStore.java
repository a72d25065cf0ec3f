/*
 * Reads saved device records and input-port relation data out of a SharedPreferences store, and
 * deletes them again, using a flat key scheme built from the constants below. Devices occupy
 * indices 0 to count minus one under KEY_DEVICE_COUNT. Every per-device value sits under a
 * constant with the device index appended, and lists or maps inside a device add an item index, an
 * underscore and the device index. loadDeviceRecords walks that layout, turns stored strings into
 * enums, drops entries whose lookup throws, fills defaults for absent keys and feeds everything to
 * a DeviceRecordBuilder. Relation data has its own root count and is read by loadInputRelations
 * into a map from root name to DeviceDescriptor. The clear methods read those same stored counts
 * to decide which indexed keys to remove.
 */
package com.draratro.tvsideview.common.preference;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.common.connection.DemoDeviceFactory;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.UndefinedEnumException;
import com.draratro.tvsideview.common.scalar.TVSScalarService;
import com.draratro.tvsideview.common.util.recording.DestinationUtil;
import com.draratro.tvsideview.common.util.recording.QualityUtil;
import com.draratro.tvsideview.common.util.recording.RecordingDeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import builder.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.InputPorts.DeviceDescriptor;
import com.draratro.tvsideview.common.devicerecord.InputPorts.InputPort;

/**
 * Wraps one SharedPreferences instance. clearAll and loadInputRelations are synchronized on this
 * store, while clearDeviceEntries, clearRelationEntries and loadDeviceRecords take no lock of
 * their own.
 */
public class DeviceRecordStore {
    /**
     * The key strings are the names actually stored, spelling included, so changing one leaves
     * values written under the old name unreachable. Per-device keys append the device index, so
     * the UUID of device 3 lives under "uuid3". List entries append item, "_" and device, so the
     * first scalar service of device 2 is "scalarServiceId0_2".
     */
    public static final String KEY_SET_CHANNEL_VISIBILITY_AVAILABLE = "IsSetChannelVisibilitySettingsAvailable";
    public static final String KEY_DESTINATION_SET = "destinationSet";
    public static final String KEY_SYNC_CHANNEL_VISIBILITY_AVAILABLE = "IsSyncChannelVisibilitySettingsAvailable";
    public static final String KEY_TRANSFER_AVAILABLE = "isTransferAvaialble";
    public static final String KEY_WIFI_DIRECT_MAC_ADDRESS = "wifiDirectMacAddress";
    public static final String KEY_QUALITY_SET = "qualitySet";
    public static final String KEY_ICON_URL = "iconInfoUrl";
    public static final String KEY_BDR8G_MODEL = "bdr8gModel";
    public static final String KEY_ICON_HEIGHT = "iconInfoHeight";
    public static final String KEY_FOREIGN_DEVICE_DETAIL_JSON = "foreignDeviceDetailJson";
    public static final String KEY_ICON_WIDTH = "iconInfoWidth";
    public static final String KEY_MAIN_HDD_REMAIN_SIZE = "recDeviceInfoMainHddRemainSize";
    public static final String KEY_ICON_MIME_TYPE = "iconInfoMinetype";
    public static final String KEY_MAIN_HDD_TOTAL_SIZE = "recDeviceInfoMainHddTotalSize";
    public static final String KEY_ICON_DEPTH = "iconInfoDepth";
    public static final String KEY_MAIN_HDD_RECORDABLE_REMAIN_SIZE = "recDeviceInfoMainHddRecordableRemainSize";
    public static final String KEY_RDIS_SESSION_CONTROL = "isRdisSessionControl";
    public static final String KEY_USB_HDD_MOUNTED = "recDeviceInfoIsUsbHddMounted";
    public static final String KEY_NOTIFICATION_SUPPORT = "isNotificationSupport";
    public static final String KEY_USB_HDD_REMAIN_SIZE = "recDeviceInfoUsbHddRemainSize";
    /**
     * Holds the number of stored devices. Loading and clearing both iterate indices 0 to this
     * value minus one, and an absent key reads as 0, meaning no devices.
     */
    public static final String KEY_DEVICE_COUNT = "deviceNameNum";
    public static final String KEY_USB_HDD_TOTAL_SIZE = "recDeviceInfoUsbHddTotalSize";
    public static final String KEY_SERVICE_TYPE_SIZE = "serviceTypeSize";
    public static final String KEY_USB_HDD_RECORDABLE_REMAIN_SIZE = "recDeviceInfoUsbHddRecordableRemainSize";
    public static final String KEY_SERVICE_TYPE_UDN = "serviceTypeUdn";
    public static final String KEY_REMOTE_ACCESS_EXPIRE_DATE = "recDeviceInfoRemoteAccessExpireDate";
    public static final String KEY_SERVICE_TYPE_NAME = "serivceTypeName";
    public static final String KEY_IR_DEVICE_MANUFACTURER_NAME = "irDeviceManufacturerName";
    public static final String KEY_CONNECT_IR_DEVICE_ENABLE = "isConnectIrDeviceEnable";
    /**
     * Relation roots are counted apart from devices. Relation keys put the root index right after
     * the prefix and the port index after an underscore, so port 1 of root 0 is named under
     * "RelInputPortName_0_1".
     */
    public static final String KEY_REL_ROOT_DEVICE_COUNT = "RelNumRootDevices";
    public static final String KEY_CONNECT_IR_DEVICE_UUID = "connectIrDeviceUuid";
    public static final String KEY_REL_INPUT_PORT_COUNT_PREFIX = "RelNumInputPorts_";
    public static final String KEY_CONNECT_IR_DEVICE_INPUT_TITLE = "mConnectIrDeviceInputTitle";
    public static final String KEY_REL_ROOT_DEVICE_NAME_PREFIX = "RelRootDeviceName_";
    public static final String KEY_CONNECT_IR_DEVICE_INPUT_URI = "mConnectIrDeviceInputUri";
    public static final String KEY_REL_INPUT_PORT_NAME_PREFIX = "RelInputPortName_";
    public static final String KEY_EXTERNAL_INPUTS_SIZE = "externalInputsSize";
    public static final String KEY_REL_CONNECTED_DEVICE_NAME_PREFIX = "RelConnectedDeviceName_";
    public static final String KEY_EXTERNAL_INPUTS_TITLE = "externalInputsTitle";
    public static final String KEY_EXTERNAL_INPUTS_ICON = "externalInputsIcon";
    public static final String KEY_EXTERNAL_INPUTS_URI = "externalInputsUri";
    public static final String KEY_REGION_TYPE = "regionType";
    public static final String KEY_MODEL_DESCRIPTION = "ModelDescription";
    public static final String KEY_PVR_CONTROL_SUPPORTED = "isPvrControlSupported";
    public static final String KEY_AV_VIDEO_LIVE_TUNER_SUPPORTED = "isAvVideoLiveTunerSupported";
    public static final String KEY_AV_VIDEO_AUTO_SYNC_SUPPORTED = "isAvVideoAutoSyncSupported";
    public static final String TAG = "b";
    public static final String KEY_TELEPATHY_DEVICE_ID = "TelepathyDeviceId";
    public static final String KEY_SCALAR_SESSION_ID = "scalarSessionId";
    public static final String KEY_TELEPATHY_SUPPORTED = "isTelepathySupported";
    public static final String NUM = "Num";
    public static final String KEY_TELEPATHY_REGISTERED = "isTelepathyRegistered";
    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_LAST_REMOTE_ACCESS_EXPIRE_CHECK_DATE = "LastRemoteAccessExpireCheckDate";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_RA_REGISTER_PORT = "RaRegisterPort";
    public static final String KEY_DD_MODEL_NAME = "ddModelName";
    public static final String KEY_XSRS_RECORDER_ID = "XsrsSetupInfoRecorderID";
    public static final String KEY_GENERATION = "generation";
    public static final String KEY_META_UX_DEVICE_ID = "MetaUxPlatform_DeviceId";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_META_UX_DEVICE_TYPE = "MetaUxPlatform_DeviceType";
    public static final String KEY_AREA = "area";
    public static final String KEY_CHAN_TORU_RECORDER_ID = "chanToruRecorderId";
    public static final String KEY_REGION_CODE = "regionCode";
    public static final String KEY_RA_REGISTERED_PLAYERS = "RARegisteredPlayers";
    public static final String KEY_REMOTE_CLIENT_TYPE = "remoteClientType";
    public static final String KEY_RECORDING_LIST_DATA_VERSION = "RecordingListDataVersion";
    public static final String KEY_REGISTRATION_MODE = "registrationMode";
    public static final String KEY_DEVICE_DESCRIPTION_URL = "deviceDescriptionUrl";
    public static final String KEY_SCALAR_VERSION = "scalarVersion";
    public static final String KEY_REGISTERED_BY_IP = "isRegisteredByIP";
    public static final String KEY_SCALAR_SERVICE_ID = "scalarServiceId";
    public static final String KEY_DIAL_DESCRIPTION_PATH = "dialDescriptionPath";
    public static final String KEY_SCALAR_SERVICE_ID_SIZE = "scalarServiceIdSize";
    public static final String KEY_TP_CAPABILITY_MAP_SIZE = "tpCapabilityMapSize";
    public static final String KEY_REMOTE_TYPE = "remoteType";
    public static final String KEY_TP_CAPABILITY_MAP_KEY = "tpCapabilityMapKey";
    public static final String KEY_SUB_REMOTE_TYPE = "subRemoteType";
    public static final String KEY_TP_CAPABILITY_MAP_VALUE = "tpCapabilityMapValue";
    public static final String KEY_DEMO = "isDemo";
    public static final String KEY_REMOTE_COMMANDS_MAP_SIZE = "remoteCommandsMapSize";
    public static final String KEY_WOL_SUPPORT = "isWolSupport";
    public static final String KEY_REMOTE_COMMANDS_KEY = "remoteCommandsKey";
    public static final String KEY_SHARE_SUPPORT = "isShareSupport";
    public static final String KEY_REMOTE_COMMAND_NAME = "remoteCommandName";
    public static final String KEY_TRACK_ID_SUPPORTED = "isTrackIDSupported";
    public static final String KEY_REMOTE_COMMAND_CODE = "remoteCommandCode";
    public static final String KEY_WEB_SERVICE_HELP_URL = "webServiceHelpUrl";
    public static final String KEY_REMOTE_COMMAND_FORMAT = "remoteCommandFormat";
    public static final String KEY_WEB_SERVICE_HELP_USER_AGENT = "webServiceHelpUserAgent";
    public static final String KEY_REMOTE_COMMAND_CATEGORY = "remoteCommandCategory";
    public static final String KEY_MAC_ADDRESS = "macAddress";
    public static final String KEY_REMOTE_COMMAND_FRAME = "remoteCommandFrame";
    public static final String KEY_WIFI_USED = "isWifiUsed";
    public static final String KEY_REMOTE_COMMAND_URL = "remoteCommandUrl";
    /**
     * Backing store for every read and removal in this class; supplied by the caller and never
     * reassigned.
     */
    public final SharedPreferences preferences;

    public DeviceRecordStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Clears device entries first and relation entries second, each through its own editor and
     * apply. Because it holds this store's lock, the synchronized loadInputRelations cannot run
     * between the two steps.
     */
    public synchronized void clearAll() {
        clearDeviceEntries();
        clearRelationEntries();
    }

    /**
     * Removes the relation count and every key it indexes. Counts come from the preferences, not
     * the editor, so they reflect what was stored before this call. Keys at indices at or beyond
     * those counts are left in place, and removing an absent key has no effect.
     */
    public final void clearRelationEntries() {
        SharedPreferences.Editor edit = this.preferences.edit();
        // An absent count reads as 0, so only the count key itself is queued for removal and the
        // loop does nothing.
        int rootCount = this.preferences.getInt(KEY_REL_ROOT_DEVICE_COUNT, 0);
        edit.remove(KEY_REL_ROOT_DEVICE_COUNT);
        for (int root = 0; root < rootCount; root++) {
            String portCountKey = KEY_REL_INPUT_PORT_COUNT_PREFIX + root;
            edit.remove(KEY_REL_INPUT_PORT_COUNT_PREFIX + root);
            edit.remove(KEY_REL_ROOT_DEVICE_NAME_PREFIX + root);
            // This is read after its removal was queued above, yet it still returns the stored
            // count, because the editor changes nothing until apply.
            int portCount = this.preferences.getInt(portCountKey, 0);
            for (int port = 0; port < portCount; port++) {
                // Example: root 1 with 2 ports removes RelInputPortName_1_0 and
                // RelInputPortName_1_1, plus the matching RelConnectedDeviceName_1_0 and
                // RelConnectedDeviceName_1_1.
                edit.remove(KEY_REL_INPUT_PORT_NAME_PREFIX + root + "_" + port);
                edit.remove(KEY_REL_CONNECTED_DEVICE_NAME_PREFIX + root + "_" + port);
            }
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // later reads through the same preferences already see the removals.
        edit.apply();
    }

    /**
     * Removes every per-device key for indices below the stored device count, including nested
     * list and map entries, in one editor batch. Each nested size is read from the stored
     * preferences and decides how many item keys are removed for that device. Items beyond a
     * stored size remain.
     */
    public final void clearDeviceEntries() {
        SharedPreferences.Editor edit = this.preferences.edit();
        int deviceCount = this.preferences.getInt(KEY_DEVICE_COUNT, 0);
        edit.remove(KEY_DEVICE_COUNT);
        for (int device = 0; device < deviceCount; device++) {
            edit.remove(KEY_UUID + device);
            edit.remove(KEY_REMOTE_CLIENT_TYPE + device);
            edit.remove(KEY_SCALAR_VERSION + device);
            edit.remove(KEY_ICON_URL + device);
            edit.remove(KEY_ICON_MIME_TYPE + device);
            edit.remove(KEY_ICON_HEIGHT + device);
            edit.remove(KEY_ICON_WIDTH + device);
            edit.remove(KEY_ICON_DEPTH + device);
            // Example: a stored size of 2 for device 0 removes scalarServiceId0_0 and
            // scalarServiceId1_0.
            int scalarServiceCount = this.preferences.getInt(KEY_SCALAR_SERVICE_ID_SIZE + device, 0);
            edit.remove(KEY_SCALAR_SERVICE_ID_SIZE + device);
            for (int service = 0; service < scalarServiceCount; service++) {
                // Here the item index comes first and the device index second, whereas relation
                // keys put the outer root index first.
                edit.remove(KEY_SCALAR_SERVICE_ID + service + "_" + device);
            }
            edit.remove(KEY_CONNECT_IR_DEVICE_INPUT_TITLE + device);
            edit.remove(KEY_CONNECT_IR_DEVICE_INPUT_URI + device);
            int externalInputCount = this.preferences.getInt(KEY_EXTERNAL_INPUTS_SIZE + device, 0);
            edit.remove(KEY_EXTERNAL_INPUTS_SIZE + device);
            for (int input = 0; input < externalInputCount; input++) {
                edit.remove(KEY_EXTERNAL_INPUTS_TITLE + input + "_" + device);
                edit.remove(KEY_EXTERNAL_INPUTS_ICON + input + "_" + device);
                edit.remove(KEY_EXTERNAL_INPUTS_URI + input + "_" + device);
            }
            edit.remove(KEY_AREA + device);
            edit.remove(KEY_REGION_CODE + device);
            int serviceTypeCount = this.preferences.getInt(KEY_SERVICE_TYPE_SIZE + device, 0);
            edit.remove(KEY_SERVICE_TYPE_SIZE + device);
            for (int serviceType = 0; serviceType < serviceTypeCount; serviceType++) {
                edit.remove(KEY_SERVICE_TYPE_NAME + serviceType + "_" + device);
                edit.remove(KEY_SERVICE_TYPE_UDN + serviceType + "_" + device);
            }
            edit.remove(KEY_REMOTE_TYPE + device);
            edit.remove(KEY_TRACK_ID_SUPPORTED + device);
            edit.remove(KEY_MODEL_DESCRIPTION + device);
            edit.remove(KEY_PVR_CONTROL_SUPPORTED + device);
            edit.remove(KEY_AV_VIDEO_LIVE_TUNER_SUPPORTED + device);
            edit.remove(KEY_AV_VIDEO_AUTO_SYNC_SUPPORTED + device);
            edit.remove(KEY_TELEPATHY_DEVICE_ID + device);
            edit.remove(KEY_TELEPATHY_SUPPORTED + device);
            edit.remove(KEY_TELEPATHY_REGISTERED + device);
            edit.remove(KEY_LAST_REMOTE_ACCESS_EXPIRE_CHECK_DATE + device);
            edit.remove(KEY_RA_REGISTER_PORT + device);
            edit.remove(KEY_WIFI_DIRECT_MAC_ADDRESS + device);
            edit.remove(KEY_XSRS_RECORDER_ID + device);
            edit.remove(KEY_RA_REGISTERED_PLAYERS + device);
            int capabilityCount = this.preferences.getInt(KEY_TP_CAPABILITY_MAP_SIZE + device, 0);
            edit.remove(KEY_TP_CAPABILITY_MAP_SIZE + device);
            for (int capability = 0; capability < capabilityCount; capability++) {
                edit.remove(KEY_TP_CAPABILITY_MAP_KEY + capability + "_" + device);
                edit.remove(KEY_TP_CAPABILITY_MAP_VALUE + capability + "_" + device);
            }
            edit.remove(KEY_DESTINATION_SET + device);
            edit.remove(KEY_TRANSFER_AVAILABLE + device);
            edit.remove(KEY_QUALITY_SET + device);
            edit.remove(KEY_BDR8G_MODEL + device);
            int commandCount = this.preferences.getInt(KEY_REMOTE_COMMANDS_MAP_SIZE + device, 0);
            edit.remove(KEY_REMOTE_COMMANDS_MAP_SIZE + device);
            for (int command = 0; command < commandCount; command++) {
                edit.remove(KEY_REMOTE_COMMANDS_KEY + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_NAME + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_FORMAT + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_CATEGORY + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_CODE + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_FRAME + command + "_" + device);
                edit.remove(KEY_REMOTE_COMMAND_URL + command + "_" + device);
            }
            edit.remove(KEY_DEVICE_NAME + device);
            edit.remove(KEY_CONNECT_IR_DEVICE_UUID + device);
            edit.remove(KEY_DD_MODEL_NAME + device);
            edit.remove(KEY_MODEL_NAME + device);
            edit.remove(KEY_GENERATION + device);
            edit.remove(KEY_CONNECT_IR_DEVICE_ENABLE + device);
            edit.remove(KEY_DEMO + device);
            edit.remove(KEY_NOTIFICATION_SUPPORT + device);
            edit.remove(KEY_SHARE_SUPPORT + device);
            edit.remove(KEY_WOL_SUPPORT + device);
            edit.remove(KEY_WIFI_USED + device);
            edit.remove(KEY_MAC_ADDRESS + device);
            edit.remove(KEY_RDIS_SESSION_CONTROL + device);
            edit.remove(KEY_REGISTRATION_MODE + device);
            edit.remove(KEY_SUB_REMOTE_TYPE + device);
            edit.remove(KEY_WEB_SERVICE_HELP_URL + device);
            edit.remove(KEY_WEB_SERVICE_HELP_USER_AGENT + device);
            edit.remove(KEY_SET_CHANNEL_VISIBILITY_AVAILABLE + device);
            edit.remove(KEY_SYNC_CHANNEL_VISIBILITY_AVAILABLE + device);
            edit.remove(KEY_REGION_TYPE + device);
            edit.remove(KEY_META_UX_DEVICE_ID + device);
            edit.remove(KEY_META_UX_DEVICE_TYPE + device);
            edit.remove(KEY_CHAN_TORU_RECORDER_ID + device);
            edit.remove(KEY_RECORDING_LIST_DATA_VERSION + device);
            edit.remove(KEY_DEVICE_DESCRIPTION_URL + device);
            edit.remove(KEY_REGISTERED_BY_IP + device);
            edit.remove(KEY_DIAL_DESCRIPTION_PATH + device);
            edit.remove(KEY_SCALAR_SESSION_ID + device);
            edit.remove(KEY_MAIN_HDD_REMAIN_SIZE + device);
            edit.remove(KEY_MAIN_HDD_TOTAL_SIZE + device);
            edit.remove(KEY_MAIN_HDD_RECORDABLE_REMAIN_SIZE + device);
            edit.remove(KEY_USB_HDD_MOUNTED + device);
            edit.remove(KEY_USB_HDD_REMAIN_SIZE + device);
            edit.remove(KEY_USB_HDD_TOTAL_SIZE + device);
            edit.remove(KEY_USB_HDD_RECORDABLE_REMAIN_SIZE + device);
            edit.remove(KEY_REMOTE_ACCESS_EXPIRE_DATE + device);
            edit.remove(KEY_IR_DEVICE_MANUFACTURER_NAME + device);
            edit.remove(KEY_FOREIGN_DEVICE_DETAIL_JSON + device);
        }
        // The whole batch is applied in one call, so all queued removals for every device take
        // effect together.
        edit.apply();
    }

    /**
     * Rebuilds the relation map in root-index order, which the LinkedHashMap keeps. A missing root
     * name becomes the empty-string key. Two roots with the same name leave one entry holding the
     * later descriptor at the first one's position. Missing port or connected-device names reach
     * setInput as empty strings.
     */
    public synchronized Map<String, DeviceDescriptor> loadInputRelations() {
        int rootCount = this.preferences.getInt(KEY_REL_ROOT_DEVICE_COUNT, 0);
        Map<String, DeviceDescriptor> relations = new LinkedHashMap<>();
        for (int root = 0; root < rootCount; root++) {
            String portCountKey = KEY_REL_INPUT_PORT_COUNT_PREFIX + root;
            String rootNameKey = KEY_REL_ROOT_DEVICE_NAME_PREFIX + root;
            int portCount = this.preferences.getInt(portCountKey, 0);
            String rootName = this.preferences.getString(rootNameKey, "");
            DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
            for (int port = 0; port < portCount; port++) {
                String portNameKey = KEY_REL_INPUT_PORT_NAME_PREFIX + root + "_" + port;
                String connectedDeviceKey = KEY_REL_CONNECTED_DEVICE_NAME_PREFIX + root + "_" + port;
                deviceDescriptor.setInput(this.preferences.getString(portNameKey, ""), this.preferences.getString(connectedDeviceKey, ""));
            }
            relations.put(rootName, deviceDescriptor);
        }
        return relations;
    }

    /**
     * Builds one DeviceRecord per stored index and returns them in index order in a LinkedList.
     * Absent keys fall back to defaults rather than failing: empty strings, 0 or false for most
     * values, -1 for the register port, HDD sizes and expire date, and type-derived defaults for
     * recording settings. An entry whose enum lookup throws is dropped alone, without stopping the
     * load.
     */
    public List<DeviceRecord> loadDeviceRecords() {
        List<DeviceRecord> records = new LinkedList<>();
        int deviceCount = this.preferences.getInt(KEY_DEVICE_COUNT, 0);
        for (int index = 0; index < deviceCount; index++) {
            // An absent UUID becomes the empty string and still produces a record.
            String uuid = this.preferences.getString(KEY_UUID + index, "");
            ClientType clientType = ClientType.getValue(this.preferences.getString(KEY_REMOTE_CLIENT_TYPE + index, ""));
            String scalarVersion = this.preferences.getString(KEY_SCALAR_VERSION + index, "");
            // Without a stored client type, a scalar version marks a scalar device
            if (ClientType.UNKNOWN.equals(clientType)) {
                // Example: with the client type resolving to UNKNOWN, any non-empty stored scalar
                // version gives DEDICATED_SCALAR, and an absent one gives DEDICATED_UNR.
                clientType = !TextUtils.isEmpty(scalarVersion) ? ClientType.DEDICATED_SCALAR : ClientType.DEDICATED_UNR;
            }
            // Icon fields default to empty strings and 0 when absent; the value stored under the
            // depth key is passed to setSize.
            DeviceIcon deviceIcon = new DeviceIcon();
            deviceIcon.setUrl(this.preferences.getString(KEY_ICON_URL + index, ""));
            deviceIcon.setMimeType(this.preferences.getString(KEY_ICON_MIME_TYPE + index, ""));
            deviceIcon.setHeight(this.preferences.getInt(KEY_ICON_HEIGHT + index, 0));
            deviceIcon.setWidth(this.preferences.getInt(KEY_ICON_WIDTH + index, 0));
            deviceIcon.setSize(this.preferences.getInt(KEY_ICON_DEPTH + index, 0));

            int scalarServiceCount = this.preferences.getInt(KEY_SCALAR_SERVICE_ID_SIZE + index, 0);
            // A HashSet, so repeated service ids collapse into one entry. Empty ids are skipped
            // before lookup, and ids that getFromValue rejects with IllegalArgumentException are
            // ignored.
            HashSet scalarServices = new HashSet();
            for (int service = 0; service < scalarServiceCount; service++) {
                String serviceId = this.preferences.getString(KEY_SCALAR_SERVICE_ID + service + "_" + index, "");
                if (!TextUtils.isEmpty(serviceId)) {
                    try {
                        scalarServices.add(TVSScalarService.getFromValue(serviceId));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            // For the connect-IR device input, only title and uri are read, each defaulting to
            // empty.
            InputPort connectIrDeviceInput = new InputPort();
            connectIrDeviceInput.title = this.preferences.getString(KEY_CONNECT_IR_DEVICE_INPUT_TITLE + index, "");
            connectIrDeviceInput.uri = this.preferences.getString(KEY_CONNECT_IR_DEVICE_INPUT_URI + index, "");
            int externalInputCount = this.preferences.getInt(KEY_EXTERNAL_INPUTS_SIZE + index, 0);
            // External inputs keep their stored order in the ArrayList. Every index below the
            // stored size yields an entry, even when all three fields are missing and default to
            // empty.
            ArrayList externalInputs = new ArrayList();
            for (int input = 0; input < externalInputCount; input++) {
                String suffix = input + "_" + index;
                InputPort externalInput = new InputPort();
                externalInput.title = this.preferences.getString(KEY_EXTERNAL_INPUTS_TITLE + suffix, "");
                externalInput.icon = this.preferences.getString(KEY_EXTERNAL_INPUTS_ICON + suffix, "");
                externalInput.uri = this.preferences.getString(KEY_EXTERNAL_INPUTS_URI + suffix, "");
                externalInputs.add(externalInput);
            }

            // Area and region strings go through their enum lookups; absent keys pass the empty
            // string to getCode.
            AreaCode areaCode = AreaCode.getCode(this.preferences.getString(KEY_AREA + index, ""));
            RegionCode regionCode = RegionCode.getCode(this.preferences.getString(KEY_REGION_CODE + index, ""));

            int serviceTypeCount = this.preferences.getInt(KEY_SERVICE_TYPE_SIZE + index, 0);
            // Keyed by SsdpServiceType, so two stored entries with the same URN leave only the
            // later UDN. When getByUrn throws IllegalArgumentException, put is skipped and that
            // entry is lost.
            HashMap serviceTypes = new HashMap();
            for (int serviceType = 0; serviceType < serviceTypeCount; serviceType++) {
                String suffix = serviceType + "_" + index;
                try {
                    SsdpServiceType byUrn = SsdpServiceType.getByUrn(this.preferences.getString(KEY_SERVICE_TYPE_NAME + suffix, ""));
                    serviceTypes.put(byUrn, this.preferences.getString(KEY_SERVICE_TYPE_UDN + suffix, ""));
                } catch (IllegalArgumentException e) {
                }
            }

            // The type read here also drives the track-ID and telepathy overrides and the
            // recording defaults further down.
            DeviceType type = DeviceType.getType(this.preferences.getString(KEY_REMOTE_TYPE + index, ""));
            // BRAVIA 2013 models always count as supporting track IDs
            boolean trackIdSupported = DeviceType.BRAVIA2013 == type || this.preferences.getBoolean(KEY_TRACK_ID_SUPPORTED + index, false);
            String modelDescription = this.preferences.getString(KEY_MODEL_DESCRIPTION + index, "");
            boolean pvrControlSupported = this.preferences.getBoolean(KEY_PVR_CONTROL_SUPPORTED + index, false);
            boolean liveTunerSupported = this.preferences.getBoolean(KEY_AV_VIDEO_LIVE_TUNER_SUPPORTED + index, false);
            boolean autoSyncSupported = this.preferences.getBoolean(KEY_AV_VIDEO_AUTO_SYNC_SUPPORTED + index, false);
            String telepathyDeviceId = this.preferences.getString(KEY_TELEPATHY_DEVICE_ID + index, "");
            // NASNE devices always count as supporting telepathy
            boolean telepathySupported = type == DeviceType.NASNE || this.preferences.getBoolean(KEY_TELEPATHY_SUPPORTED + index, false);
            boolean telepathyRegistered = this.preferences.getBoolean(KEY_TELEPATHY_REGISTERED + index, false);
            // An absent check date reads as 0, and an absent register port reads as -1.
            long lastExpireCheckDate = this.preferences.getLong(KEY_LAST_REMOTE_ACCESS_EXPIRE_CHECK_DATE + index, 0L);
            int raRegisterPort = this.preferences.getInt(KEY_RA_REGISTER_PORT + index, -1);
            String wifiDirectMacAddress = this.preferences.getString(KEY_WIFI_DIRECT_MAC_ADDRESS + index, "");
            String xsrsRecorderId = this.preferences.getString(KEY_XSRS_RECORDER_ID + index, "");

            HashSet players = new HashSet();
            // Each stored name goes through DtcpPlayer.getPlayer, and the set merges duplicate
            // results. A missing key iterates over the empty default set.
            for (String playerName : this.preferences.getStringSet(KEY_RA_REGISTERED_PLAYERS + index, new HashSet<String>())) {
                players.add(DtcpPlayer.getPlayer(playerName));
            }
            // A registered device without a stored player set defaults to the TVS player
            if (telepathyRegistered && !this.preferences.contains(KEY_RA_REGISTERED_PLAYERS + index)) {
                players.add(DtcpPlayer.TVSPlayer);
            }

            int capabilityCount = this.preferences.getInt(KEY_TP_CAPABILITY_MAP_SIZE + index, 0);
            // Capability keys that getCapability rejects with UndefinedEnumException are skipped.
            // Repeated capabilities keep the later value.
            HashMap capabilities = new HashMap();
            for (int capability = 0; capability < capabilityCount; capability++) {
                String suffix = capability + "_" + index;
                try {
                    capabilities.put(DeviceCapability.getCapability(this.preferences.getString(KEY_TP_CAPABILITY_MAP_KEY + suffix, "")), this.preferences.getString(KEY_TP_CAPABILITY_MAP_VALUE + suffix, ""));
                } catch (UndefinedEnumException e) {
                }
            }

            // Recording settings fall back to the defaults of the device type when not stored
            Set<String> destinations = this.preferences.contains(KEY_DESTINATION_SET + index) ? this.preferences.getStringSet(KEY_DESTINATION_SET + index, new HashSet<String>()) : DestinationUtil.getAllowedDestinations(type);
            // Example: with no stored transfer flag, a type for which isBdr10gDevice returns true
            // yields true. A stored false is kept whatever the type.
            boolean transferAvailable = this.preferences.contains(KEY_TRANSFER_AVAILABLE + index) ? this.preferences.getBoolean(KEY_TRANSFER_AVAILABLE + index, false) : RecordingDeviceUtil.isBdr10gDevice(type);
            Set<String> qualities = this.preferences.contains(KEY_QUALITY_SET + index) ? this.preferences.getStringSet(KEY_QUALITY_SET + index, new HashSet<String>()) : QualityUtil.getAllowedQualities(type);

            int commandCount = this.preferences.getInt(KEY_REMOTE_COMMANDS_MAP_SIZE + index, 0);
            // Keyed by the stored command key string, so duplicate keys keep the later KeyData.
            // Missing format, category, code and frame values read as 0, and a missing name or URL
            // reads as empty.
            HashMap remoteCommands = new HashMap();
            for (int command = 0; command < commandCount; command++) {
                String suffix = command + "_" + index;
                remoteCommands.put(this.preferences.getString(KEY_REMOTE_COMMANDS_KEY + suffix, ""), new KeyData(this.preferences.getString(KEY_REMOTE_COMMAND_NAME + suffix, ""), this.preferences.getInt(KEY_REMOTE_COMMAND_FORMAT + suffix, 0), this.preferences.getInt(KEY_REMOTE_COMMAND_CATEGORY + suffix, 0), this.preferences.getInt(KEY_REMOTE_COMMAND_CODE + suffix, 0), this.preferences.getInt(KEY_REMOTE_COMMAND_FRAME + suffix, 0), this.preferences.getString(KEY_REMOTE_COMMAND_URL + suffix, "")));
            }

            // Several flags are stored as strings and parsed with Boolean.valueOf, which yields
            // true only for "true" in any letter case, so "TRUE" reads as true and "yes" as false.
            // The connect-IR-enable, wifi-used and RDIS-session-control flags default to "true"
            // when absent, and the other string flags default to "false". Registered-by-IP and
            // USB-HDD-mounted are read with getBoolean instead. The wifi-direct MAC address goes
            // to both setRequiresAuth and setLocation, and the loop index becomes the priority.
            DeviceRecord record = new DeviceRecordBuilder(uuid).setDisplayName(this.preferences.getString(KEY_DEVICE_NAME + index, "")).setClientType(clientType).setIcon(connectIrDeviceInput).setManufacturer(this.preferences.getString(KEY_CONNECT_IR_DEVICE_UUID + index, "")).setIpAddress(this.preferences.getString(KEY_DD_MODEL_NAME + index, "")).setIcons(externalInputs).setEndpoint(this.preferences.getString(KEY_MODEL_NAME + index, "")).setGroupId(this.preferences.getString(KEY_GENERATION + index, "")).setAreaCode(areaCode).setSourceInfo(deviceIcon).setDirty(Boolean.valueOf(this.preferences.getString(KEY_CONNECT_IR_DEVICE_ENABLE + index, "true"))).setActive(Boolean.valueOf(this.preferences.getString(KEY_DEMO + index, "false"))).setSelected(Boolean.valueOf(this.preferences.getString(KEY_NOTIFICATION_SUPPORT + index, "false"))).setRemovable(Boolean.valueOf(this.preferences.getString(KEY_SHARE_SUPPORT + index, "false"))).setPaired(Boolean.valueOf(this.preferences.getString(KEY_WOL_SUPPORT + index, "false"))).setRequiresAuth(Boolean.valueOf(this.preferences.getString(KEY_WIFI_USED + index, "true")), wifiDirectMacAddress).setPinCode(this.preferences.getString(KEY_MAC_ADDRESS + index, "")).setLocation(wifiDirectMacAddress).setSecure(Boolean.valueOf(this.preferences.getString(KEY_RDIS_SESSION_CONTROL + index, "true"))).setPriority(index).setRegistrationType(RegistrationType.getType(this.preferences.getInt(KEY_REGISTRATION_MODE + index, -1))).setDeviceType(type).setServiceUrls(serviceTypes).setScalarServices(scalarServices).setMacAddress(this.preferences.getString(KEY_SUB_REMOTE_TYPE + index, "")).setWifiSsid(this.preferences.getString(KEY_WEB_SERVICE_HELP_URL + index, "")).setUserAgent(this.preferences.getString(KEY_WEB_SERVICE_HELP_USER_AGENT + index, "")).setVisible(Boolean.valueOf(this.preferences.getString(KEY_SET_CHANNEL_VISIBILITY_AVAILABLE + index, "false"))).setHidden(Boolean.valueOf(this.preferences.getString(KEY_SYNC_CHANNEL_VISIBILITY_AVAILABLE + index, "false"))).setOnline(trackIdSupported).setLabel(this.preferences.getString(KEY_REGION_TYPE + index, "")).setModelName(modelDescription).setMuted(pvrControlSupported).setSupported(liveTunerSupported).setPrimary(autoSyncSupported).setDescription(telepathyDeviceId).setRecording(telepathySupported).setAutoUpdate(telepathyRegistered).setTimestamp(lastExpireCheckDate).setPort(raRegisterPort).setVersion(xsrsRecorderId).setVendorId(this.preferences.getString(KEY_META_UX_DEVICE_ID + index, "")).setServiceName(this.preferences.getString(KEY_META_UX_DEVICE_TYPE + index, "")).setPlayers(players).setLevel(this.preferences.getInt(KEY_RECORDING_LIST_DATA_VERSION + index, 0)).setContentUrl(this.preferences.getString(KEY_DEVICE_DESCRIPTION_URL + index, "")).setEnabledFlag(this.preferences.getBoolean(KEY_REGISTERED_BY_IP + index, false)).setDefaultUrl(this.preferences.getString(KEY_DIAL_DESCRIPTION_PATH + index, "")).setCapabilityValues(capabilities).setFeatures(destinations).setGrouped(transferAvailable).setTags(qualities).setFirmwareVersion(this.preferences.getString(KEY_SCALAR_SESSION_ID + index, "")).setKeyMap(remoteCommands).setRetryCount(this.preferences.getInt(KEY_MAIN_HDD_REMAIN_SIZE + index, -1)).setTimeout(this.preferences.getInt(KEY_MAIN_HDD_TOTAL_SIZE + index, -1)).setMainHddRecordableRemainSize(this.preferences.getInt(KEY_MAIN_HDD_RECORDABLE_REMAIN_SIZE + index, -1)).setAutoConnect(this.preferences.getBoolean(KEY_USB_HDD_MOUNTED + index, false)).setMaxSessions(this.preferences.getInt(KEY_USB_HDD_REMAIN_SIZE + index, -1)).setMinSessions(this.preferences.getInt(KEY_USB_HDD_TOTAL_SIZE + index, -1)).setBufferSize(this.preferences.getInt(KEY_USB_HDD_RECORDABLE_REMAIN_SIZE + index, -1)).setDeadline(this.preferences.getLong(KEY_REMOTE_ACCESS_EXPIRE_DATE + index, -1L)).setCategoryName(this.preferences.getString(KEY_IR_DEVICE_MANUFACTURER_NAME + index, "")).setRegion(regionCode).build();
            StringUtils.values(uuid, clientType.toString(), type.toString());
            // Records for which isDemoDevice returns true are passed to
            // DemoDeviceFactory.markAsDemo before being added to the list.
            if (record.isDemoDevice()) {
                DemoDeviceFactory.markAsDemo(record);
            }
            records.add(record);
        }
        return records;
    }
}
