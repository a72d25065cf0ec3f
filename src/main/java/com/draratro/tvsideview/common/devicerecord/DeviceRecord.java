/*
 * Holds what the app knows about one registered device (names, identifiers, capability flags,
 * home-network and remote-access connection info, recorder storage sizes and registration state)
 * and passes it between components as an Android Parcelable. A record comes from one of four
 * paths: the plain constructor, a DeviceRecordBuilder, a DeviceRecordBean, or a Parcel through
 * CREATOR. Each path leaves a different set of fields at their defaults. Most members are plain
 * getters and setters, but a few tie fields together: setConnectionInfo copies values out of the
 * connection info, the remote registration setters move the migration flag, and gcmRegistrationId
 * is scrambled and descrambled with telepathyDeviceId. writeToParcel and the Parcel constructor
 * must stay in step field for field, and a leading version number lets the reader fill defaults
 * for fields an older parcel does not carry.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.common.activitylog.DeviceCategory;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.crypto.NativeCipher;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.UndefinedEnumException;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A mutable record of one device whose public fields and setters are changed in place by callers;
 * only uuid, isDemoDevice, subServiceTypes, irDeviceManufacturerName and dtcpPlayers are final, so
 * each construction path must assign those exactly once.
 */
public class DeviceRecord implements Parcelable {
    public static final String TAG = "DeviceRecord";
    /**
     * Sentinel -1 for a numeric value not yet known: the builder constructor gives it to all six
     * HDD size fields, and the Parcel reader uses it for raRegisterPort before version 4,
     * remoteAccessExpireTimeInMillis before version 11 and remoteAccessExpireDateTimeInMillis
     * before version 14.
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Version written at the head of the parcel.
     */
    public static final int PARCEL_VERSION = 22;

    /**
     * Parcel version at the time of adding DTCP players.
     */
    public static final int VERSION_DTCP_PLAYERS = 6;

    public static final int LEGACY_VERSION = 6;

    /**
     * Identity of the device, compared by isSameDevice; the builder path fills it from
     * builder.name and the Parcel path reads it as the fifth string, after the two aliases, the
     * model name and the generation.
     */
    public final String uuid;
    /**
     * Final, so a record never switches between demo and real after construction;
     * setConnectionInfo checks it and copies nothing out of the connection info for a demo record.
     */
    public final boolean isDemoDevice;
    /**
     * Maps each SSDP service type to its string value; the constructors store the map they are
     * given, and the Parcel writer emits pairs only for seven listed types.
     */
    public final Map<SsdpServiceType, String> subServiceTypes;
    /**
     * Final; the builder path takes it from builder.sourceName, and the parcel carries it right
     * after the scalar service list.
     */
    public final String irDeviceManufacturerName;
    /**
     * Starts as an empty string, so a record from the plain or builder constructor has a non-null
     * cid until setCid or the bean path stores something else.
     */
    public String cid = "";

    public boolean is4KSupported;

    /**
     * Still written and read right after subRemoteType, so dropping it from either side would
     * shift every later field in the parcel.
     */
    @Deprecated
    public String legacyName = "";

    public boolean isWolSupported;
    public boolean isShareSupported;
    public boolean isNotificationSupported;
    /**
     * Besides the bean and parcel paths, setConnectionInfo writes it for non-demo records, copying
     * the connection info's wolSupported value into it.
     */
    public boolean isRdisSessionControl;
    public DeviceIcon iconInfo;
    public String webServiceHelpUrl;
    public String webServiceHelpUserAgent;
    /**
     * The Parcel reader fills this set before the version 12 block, which for older parcels
     * derives isRecordingSupported from it through DeviceRecordUtils.hasScalarService.
     */
    public Set<TVSScalarService> scalarServiceList;
    public boolean isConnectedIrDeviceEnabled;
    public String connectedIrDeviceUuid;
    /**
     * Parceled as a count followed by four strings per port; a null or empty list goes as a zero
     * count and comes back as an empty list.
     */
    public List<InputPorts.InputPort> inputPorts;

    public boolean isPvrControl;
    public boolean isAvVideoLiveTuner;
    public boolean isAvVideoAutoSync;

    public boolean isTelepathySupported;

    public boolean isWifiEverUsed;
    /**
     * The builder path sets an empty string here, while parcels older than version 2 leave it
     * null.
     */
    public String wifiDirectMacAddress;
    public boolean isSetChannelVisibilitySettingsAvailable;
    public boolean isSyncChannelVisibilitySettingsAvailable;
    /**
     * Parcels older than version 4 read back 0 here.
     */
    public long lastRemoteAccessExpireCheckDate;

    public int raRegisterPort;

    public String macAddress;

    public String generation;

    /**
     * First value after the version number in the parcel layout.
     */
    @Deprecated
    public int legacyId;

    /**
     * The name getDisplayName, getDeviceName and getClientSideAliasName all return; the builder
     * path also gives serverAliasName this same value at first.
     */
    public String clientAliasName;
    /**
     * Replaced by the connection info's modelName whenever setConnectionInfo receives a non-null
     * info for a non-demo record.
     */
    public String serverAliasName;
    /**
     * Replaced by the connection info's friendlyName in that same setConnectionInfo step, so a
     * value stored by setModelName lasts only until the next such call.
     */
    public String modelName;

    public String dtvRemoteType;
    public String modelDescription;

    /**
     * Parceled as the enum name behind a presence flag; a null value is written as a zero flag and
     * read back as null.
     */
    public ConnectionType connectionType;

    public String xsrsSetupInfoRecorderId;
    public String metaUxDeviceType;
    public String deviceId;

    public String chanToruRecorderId;
    /**
     * Never reassigned after construction, so addDtcpPlayer, removeDtcpPlayer and clearDtcpPlayers
     * change this set in place; the plain and builder constructors keep the set they are handed,
     * while getDtcpPlayers returns a copy. writeToParcel calls size() on it, so it must be
     * non-null when a record is parceled.
     */
    public final Set<DtcpPlayer> dtcpPlayers;
    /**
     * Zero for parcels older than VERSION_DTCP_PLAYERS.
     */
    public int recordingListDataVersion;
    public boolean isRegisteredByIp;
    /**
     * setConnectionInfo fills it from the connection info's hostAddress for non-demo records;
     * parcels before version 7 give an empty string.
     */
    public String deviceDescriptionUrl;
    public String dialDescriptionPath;

    /**
     * Parceled as a count followed by key and value strings, and writeToParcel calls size() on it,
     * so it must be non-null then; on reading, entries whose key DeviceCapability.getCapability
     * rejects are dropped, so the map can come back smaller than it went out.
     */
    public Map<DeviceCapability, String> telepathyDeviceCapabilityMap;
    public Set<String> destinationSet;
    public Set<String> qualitySet;
    public boolean isTransferAvailable;
    /**
     * Each entry is parceled as its group name followed by six KeyData values, so the layout stays
     * fixed even though the field is deprecated.
     */
    @Deprecated
    public Map<String, KeyData> keyDataMap = new HashMap<String, KeyData>();
    /**
     * Empty string for parcels before version 10.
     */
    public String scalarSessionId;
    /**
     * Recorder storage sizes, all plain ints; a builder-made record starts each one at
     * INVALID_VALUE to mark it as not yet known.
     */
    public int recMainHddTotalSize;
    public int recMainHddRemainSize;
    public int recMainHddRecordableRemainSize;
    public boolean recIsUsbHddMounted;
    public int recUsbHddTotalSize;
    public int recUsbHddRemainSize;
    public int recUsbHddRecordableRemainSize;
    /**
     * INVALID_VALUE for parcels before version 11.
     */
    public long remoteAccessExpireTimeInMillis;
    /**
     * Parceled as the enum name; a missing value reads back as RegionCode.UNDEFINED rather than
     * null.
     */
    public RegionCode region;

    /**
     * Changing either registration flag through its setter sets migrationFlag to DONE.
     */
    public boolean isRemoteRecRegistered;
    public boolean isRemotePlayRegistered;

    /**
     * put throws IllegalArgumentException on a null key or value, which is why
     * setTelepathyConnectionInfo removes the entry instead of storing null. serialVersionUID is
     * declared because HashMap subclasses are Serializable.
     */
    public Map<TelepathyType, DeviceConnectionInfo> telepathyConnectionInfoMap = new HashMap<TelepathyType, DeviceConnectionInfo>() {
        private static final long serialVersionUID = 1986314355956584043L;

        @Override
        public DeviceConnectionInfo put(TelepathyType key, DeviceConnectionInfo value) {
            if (key == null || value == null) {
                throw new IllegalArgumentException("LoopbackDeviceInfoMap not allow null key or value.");
            }
            return super.put(key, value);
        }
    };

    /**
     * Scrambled bytes stored by setEncryptedGcmRegistrationId, or null when none is stored;
     * getDecryptedGcmRegistrationId turns null into an empty string.
     */
    public byte[] gcmRegistrationId = null;
    /**
     * The builder path copies builder.recording here, the same value it gives
     * isTelepathySupported.
     */
    public boolean isRecordingSupported;

    public String lastConnectedWifiBssId;

    /**
     * INVALID_VALUE for parcels before version 14.
     */
    public long remoteAccessExpireDateTimeInMillis;

    /**
     * Set to the current time by setRemotePlayRegisteredNow; parcels before version 20 give -1.
     */
    public long remotePlayRegisteredDateTimeInMillis;

    /**
     * Parceled behind a presence flag, so a null status comes back as null rather than 0.
     */
    @Nullable
    public Integer status = null;

    /**
     * Parceled as a count followed by strings; null or empty comes back as an empty set.
     */
    public Set<String> supportedRecRepeatTypes;
    public String lastConnectedWifiSsId;

    public boolean isWolTurnedOn;

    /**
     * writeToParcel writes migrationFlag.getValue() with no null check, so the flag must be set
     * before a record is parceled; the builder and bean paths copy it from their source, and
     * markMigrationDone or the remote registration setters set it to DONE.
     */
    public MigrationFlag migrationFlag;

    /**
     * setConnectionInfo fills it from the connection info's remoteInfo for non-demo records.
     */
    public String productName;

    /**
     * False for parcels before version 22.
     */
    public boolean isReminderSupported;

    /**
     * Parceled as its int value; a missing value reads back as RegistrationType.NOT_SUPPORTED.
     */
    public RegistrationType registrationType;

    /**
     * Parceled as the enum name; a missing value reads back as ClientType.UNKNOWN.
     */
    public ClientType clientType;

    /**
     * Still written in the version 3 block, so the later fields keep their positions.
     */
    @Deprecated
    public boolean legacyFlag = false;

    public String subRemoteType;

    /**
     * getTypeLabel dereferences it, so it must be non-null there; the Parcel reader uses
     * DeviceType.UNDEFINED, not null, when the value is absent.
     */
    public DeviceType deviceType;

    /**
     * Home-network connection; getIpAddress and hasIpAddress read its hostAddress, and setting it
     * through setConnectionInfo also copies several of its values into this record.
     */
    public DeviceConnectionInfo connectionInfo;
    public AreaCode area;

    /**
     * A null port is written as a zero flag but reads back as an empty InputPort.
     */
    public InputPorts.InputPort irConnectedInputPort;

    /**
     * setEncryptedGcmRegistrationId and getDecryptedGcmRegistrationId both pass this id to
     * NativeCipher along with the data, so the id in place when the bytes are scrambled is also
     * the one passed when they are descrambled.
     */
    public String telepathyDeviceId;

    // === constructor
    public DeviceRecord(String uuid, boolean isDemoDevice, Set<DtcpPlayer> dtcpPlayers, ClientType clientType, Map<SsdpServiceType, String> subServiceTypes, String irDeviceManufacturerName) {
        // Sets only the six values passed in; every other field keeps its initializer or Java
        // default. Collections such as destinationSet and telepathyDeviceCapabilityMap stay null,
        // and migrationFlag stays null until set. The player set is stored as given, so later add
        // or remove calls also change the caller's set.
        this.uuid = uuid;
        this.isDemoDevice = isDemoDevice;
        this.dtcpPlayers = dtcpPlayers;
        this.clientType = clientType;
        this.subServiceTypes = subServiceTypes;
        this.irDeviceManufacturerName = irDeviceManufacturerName;
    }

    /**
     * A record made by a builder: the builder's fields carry what discovery, IR registration or the
     * demo factory know of the device; the rest keep their empty values.
     */
    public DeviceRecord(DeviceRecordBuilder builder) {
        uuid = builder.name;
        // The shown name: discovery and the demo factory put it in manufacturer, IR registration
        // in friendlyName.
        clientAliasName = TextUtils.isEmpty(builder.manufacturer) ? builder.friendlyName : builder.manufacturer;
        // Both aliases start equal here; a later setServerAliasName or setConnectionInfo can
        // separate them.
        serverAliasName = clientAliasName;
        modelName = builder.modelName;
        modelDescription = builder.description;
        area = builder.areaCode;
        region = builder.regionCode;
        deviceType = builder.deviceType;
        // Derived from the device type, so on this path a DEMO type gives a demo record and any
        // other type gives a real one.
        isDemoDevice = builder.deviceType == DeviceType.DEMO;
        // Assigned directly, not through setConnectionInfo, so the aliases, model name and
        // description URL taken from the builder are not replaced by the connection info's own
        // values.
        connectionInfo = builder.primaryConnection;
        // Discovery puts the remote access id it knows for the device in its connection info.
        telepathyDeviceId = connectionInfo != null ? connectionInfo.telepathyDeviceId : "";
        // The connection builder keeps the description URL (the info's hostAddress, as
        // setConnectionInfo takes it) in countryCode.
        deviceDescriptionUrl = builder.countryCode;
        macAddress = builder.macAddress;
        isWolSupported = builder.wolEnabled;
        iconInfo = builder.iconInfo;
        subServiceTypes = builder.serviceUrls;
        scalarServiceList = builder.scalarServices;
        irDeviceManufacturerName = builder.sourceName;
        irConnectedInputPort = builder.settings;
        inputPorts = builder.settingsList;
        registrationType = builder.registrationType;
        clientType = builder.clientType;
        // not found over Wi-Fi Direct (its registration sets the address afterwards)
        wifiDirectMacAddress = "";
        connectionType = builder.connectionType;
        dtcpPlayers = builder.dtcpPlayers;
        telepathyDeviceCapabilityMap = builder.capabilities;
        keyDataMap = builder.keyDataMap;
        // The connection builder sets it from the description's X_Telepathy_Enabled (as rediscovery
        // sets the telepathy support), and for BDZ and nasne recorders.
        isTelepathySupported = builder.recording;
        // Same builder flag as isTelepathySupported above, so on this path the two flags start
        // equal.
        isRecordingSupported = builder.recording;
        migrationFlag = builder.migrationFlag;
        // Empty sets rather than null, so getDestinationSet and getQualitySet return a usable set
        // for a freshly built record.
        destinationSet = new HashSet<String>();
        qualitySet = new HashSet<String>();
        // All six sizes start at INVALID_VALUE (-1), marking each one as not yet reported by the
        // recorder.
        recMainHddTotalSize = INVALID_VALUE;
        recMainHddRemainSize = INVALID_VALUE;
        recMainHddRecordableRemainSize = INVALID_VALUE;
        recUsbHddTotalSize = INVALID_VALUE;
        recUsbHddRemainSize = INVALID_VALUE;
        recUsbHddRecordableRemainSize = INVALID_VALUE;
    }

    public DeviceRecord(@NonNull DeviceRecordBean bean) {
        // Goes through the six-value constructor first so the final fields are set once, then
        // copies the bean's other values. connectionInfo, connectionType and registrationType are
        // not in the bean and stay null, while keyDataMap and telepathyConnectionInfoMap keep
        // their initial empty maps.
        this(bean.mUuid, bean.mIsDemoDevice, bean.mRARegisteredPlayers, bean.mClientType, bean.mSubServiceTypes,
                bean.mIrDeviceManufacturerName);
        clientAliasName = bean.mClientSideAliasName;
        serverAliasName = bean.mServerSideAliasName;
        modelName = bean.mModelName;
        generation = bean.mGeneration;
        cid = bean.mCid;
        area = bean.mArea;
        deviceType = bean.mDeviceType;
        subRemoteType = bean.mSubRemoteType;
        macAddress = bean.mMacAddress;
        isWolSupported = bean.mIsWolSupported;
        isShareSupported = bean.mIsShareSupported;
        isNotificationSupported = bean.mIsNotificationSupported;
        isRdisSessionControl = bean.mIsRdisSessionControl;
        iconInfo = bean.mIconInfo;
        webServiceHelpUrl = bean.mWebServiceHelpUrl;
        webServiceHelpUserAgent = bean.mWebServiceHelpUserAgent;
        scalarServiceList = bean.mScalarServiceList;
        isConnectedIrDeviceEnabled = bean.mIsConnectedIrDeviceEnabled;
        connectedIrDeviceUuid = bean.mConnectedIrDeviceUuid;
        irConnectedInputPort = bean.mIrConnectedInputPort;
        inputPorts = bean.mInputPorts;
        isWifiEverUsed = bean.mIsWifiEverUsed;
        wifiDirectMacAddress = bean.mWifiDirectMacAddress;
        isSetChannelVisibilitySettingsAvailable = bean.mIsSetChannelVisibilitySettingsAvailable;
        isSyncChannelVisibilitySettingsAvailable = bean.mIsSyncChannelVisibilitySettingsAvailable;
        dtvRemoteType = bean.mDtvRemoteType;
        modelDescription = bean.mModelDescription;
        isPvrControl = bean.mIsPvrControl;
        isAvVideoLiveTuner = bean.mIsAvVideoLiveTuner;
        isAvVideoAutoSync = bean.mIsAvVideoAutoSync;
        telepathyDeviceId = bean.mTelepathyDeviceId;
        isTelepathySupported = bean.mIsTelepathySupported;
        lastRemoteAccessExpireCheckDate = bean.mLastRemoteAccessExpireCheckDate;
        raRegisterPort = bean.mRaRegisterPort;
        xsrsSetupInfoRecorderId = bean.mXsrsSetupInfoRecorderId;
        metaUxDeviceType = bean.mMetaUxDeviceType;
        deviceId = bean.mDeviceId;
        chanToruRecorderId = bean.mChanToruRecorderId;
        recordingListDataVersion = bean.mRecordingListDataVersion;
        isRegisteredByIp = bean.mIsRegisteredByIP;
        deviceDescriptionUrl = bean.mDeviceDescriptionUrl;
        dialDescriptionPath = bean.mDialDescriptionPath;
        // Maps and sets are stored as the bean holds them, so the record and the bean share these
        // collection objects.
        telepathyDeviceCapabilityMap = bean.mTelepathyDeviceCapabilityMap;
        destinationSet = bean.mDestinationSet;
        isTransferAvailable = bean.mIsTransferAvailable;
        qualitySet = bean.mQualitySet;
        scalarSessionId = bean.mScalarSessionId;
        recMainHddRemainSize = bean.mRecMainHddRemainSize;
        recMainHddTotalSize = bean.mRecMainHddTotalSize;
        recMainHddRecordableRemainSize = bean.mRecMainHddRecordableRemainSize;
        recIsUsbHddMounted = bean.mRecIsUsbHddMounted;
        recUsbHddRemainSize = bean.mRecUsbHddRemainSize;
        recUsbHddTotalSize = bean.mRecUsbHddTotalSize;
        recUsbHddRecordableRemainSize = bean.mRecUsbHddRecordableRemainSize;
        remoteAccessExpireTimeInMillis = bean.mRemoteAccessExpireTimeInMillis;
        remoteAccessExpireDateTimeInMillis = bean.mRemoteAccessExpireDateTimeInMillis;
        region = bean.mRegion;
        isRemoteRecRegistered = bean.mIsRemoteRecRegistered;
        isRemotePlayRegistered = bean.mIsRemotePlayRegistered;
        gcmRegistrationId = bean.mGcmRegistrationId;
        isRecordingSupported = bean.mIsRecordingSupported;
        lastConnectedWifiBssId = bean.mLastConnectedWifiBssId;
        supportedRecRepeatTypes = bean.mSupportedRecRepeatTypes;
        lastConnectedWifiSsId = bean.mLastConnectedWifiSsId;
        isWolTurnedOn = bean.mIsWOLTurnedON;
        status = bean.mStatus;
        is4KSupported = bean.mIs4KSupported;
        remotePlayRegisteredDateTimeInMillis = bean.mRemotePlayRegisteredDateTimeInMillis;
        productName = bean.mProductName;
        migrationFlag = bean.mMigrationFlag;
        isReminderSupported = bean.mIsReminderSupported;
    }

    /**
     * A fixed 4, independent of PARCEL_VERSION; no field of the record affects it.
     */
    public int getSchemaVersion() {
        return 4;
    }

    public void setDestinationSet(final Set<String> destinationSet) {
        this.destinationSet = destinationSet;
    }

    public Set<DtcpPlayer> getDtcpPlayers() {
        // Returns a new set on each call, so changing the result leaves the record's players
        // untouched; addDtcpPlayer and removeDtcpPlayer change the record's own set.
        return new HashSet<DtcpPlayer>(dtcpPlayers);
    }

    public void addDtcpPlayer(DtcpPlayer player) {
        // Adds to the record's own set in place; for the HashSet the Parcel reader builds, adding
        // a player already present changes nothing.
        dtcpPlayers.add(player);
    }

    public void removeDtcpPlayer(DtcpPlayer player) {
        dtcpPlayers.remove(player);
    }

    public void clearDtcpPlayers() {
        dtcpPlayers.clear();
    }

    public int getRecordingListDataVersion() {
        return recordingListDataVersion;
    }

    public void setRecordingListDataVersion(int recordingListDataVersion) {
        this.recordingListDataVersion = recordingListDataVersion;
    }

    public boolean isRegisteredByIp() {
        return isRegisteredByIp;
    }

    public void setRegisteredByIp(boolean registeredByIp) {
        isRegisteredByIp = registeredByIp;
    }

    public String getDeviceDescriptionUrl() {
        return deviceDescriptionUrl;
    }

    public String getDialDescriptionPath() {
        return dialDescriptionPath;
    }

    public void setDialDescriptionPath(String dialDescriptionPath) {
        this.dialDescriptionPath = dialDescriptionPath;
    }

    public long getLastRemoteAccessExpireCheckDate() {
        return lastRemoteAccessExpireCheckDate;
    }

    public void setLastRemoteAccessExpireCheckDate(long lastRemoteAccessExpireCheckDate) {
        this.lastRemoteAccessExpireCheckDate = lastRemoteAccessExpireCheckDate;
    }

    public int getRaRegisterPort() {
        return raRegisterPort;
    }

    public void setRaRegisterPort(int raRegisterPort) {
        this.raRegisterPort = raRegisterPort;
    }

    public String getXsrsSetupInfoRecorderId() {
        return xsrsSetupInfoRecorderId;
    }

    public String getMetaUxDeviceType() {
        return metaUxDeviceType;
    }

    public void setMetaUxDeviceType(String metaUxDeviceType) {
        this.metaUxDeviceType = metaUxDeviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChanToruRecorderId() {
        return chanToruRecorderId;
    }

    public void setChanToruRecorderId(String chanToruRecorderId) {
        this.chanToruRecorderId = chanToruRecorderId;
    }

    /**
     * The name the app shows for the device: the name given on this side (client alias).
     */
    public String getDisplayName() {
        return clientAliasName;
    }

    public String getDeviceName() {
        return getDisplayName();
    }

    public String getClientSideAliasName() {
        return clientAliasName;
    }

    public String getServerSideAliasName() {
        return serverAliasName;
    }

    /**
     * The device's address on the home network, or null when no connection info is known.
     */
    public String getIpAddress() {
        // Returns null when there is no connection info, but passes an empty hostAddress through
        // unchanged; hasIpAddress treats both cases as having no address.
        DeviceConnectionInfo connectionInfo = this.connectionInfo;
        return connectionInfo == null ? null : connectionInfo.hostAddress;
    }

    public void setWifiEverUsed(boolean isWifiEverUsed) {
        // Delegates to setIsWifiEverUsed; both names write the same field.
        setIsWifiEverUsed(isWifiEverUsed);
    }

    public String getServerAliasName() {
        return serverAliasName;
    }

    public void setServerAliasName(String serverAliasName) {
        this.serverAliasName = serverAliasName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isWolSupported() {
        return isWolSupported;
    }

    public void setWolSupported(boolean isWolSupported) {
        this.isWolSupported = isWolSupported;
    }

    public boolean isAvVideoAutoSync() {
        return isAvVideoAutoSync;
    }

    public DeviceIcon getIconInfo() {
        return iconInfo;
    }

    public void setIconInfo(DeviceIcon iconInfo) {
        this.iconInfo = iconInfo;
    }

    public boolean isShareSupported() {
        return isShareSupported;
    }

    public void setShareSupported(boolean isShareSupported) {
        this.isShareSupported = isShareSupported;
    }

    public boolean isNotificationSupported() {
        return isNotificationSupported;
    }

    public void setNotificationSupported(boolean isNotificationSupported) {
        this.isNotificationSupported = isNotificationSupported;
    }

    public boolean isRdisSessionControl() {
        return isRdisSessionControl;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSameDevice(DeviceRecord record) {
        // A null uuid never matches, not even another null uuid. With a non-null uuid the argument
        // must be non-null, because its getUuid is called. Example: uuids "a" and "a" give true,
        // while null and null give false.
        return uuid != null && uuid.equals(record.getUuid());
    }

    public String getSubRemoteType() {
        return subRemoteType;
    }

    public void setSubRemoteType(String subRemoteType) {
        this.subRemoteType = subRemoteType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getWebServiceHelpUrl() {
        return webServiceHelpUrl;
    }

    public void setWebServiceHelpUrl(String webServiceHelpUrl) {
        this.webServiceHelpUrl = webServiceHelpUrl;
    }

    public String getWebServiceHelpUserAgent() {
        return webServiceHelpUserAgent;
    }

    public void setWebServiceHelpUserAgent(String webServiceHelpUserAgent) {
        this.webServiceHelpUserAgent = webServiceHelpUserAgent;
    }

    public Map<SsdpServiceType, String> getSubServiceTypes() {
        return subServiceTypes;
    }

    public Set<TVSScalarService> getScalarServiceList() {
        return scalarServiceList;
    }

    public void setScalarServiceList(Set<TVSScalarService> scalarServiceList) {
        this.scalarServiceList = scalarServiceList;
    }

    public String getScalarSessionId() {
        return scalarSessionId;
    }

    public void setScalarSessionId(String scalarSessionId) {
        this.scalarSessionId = scalarSessionId;
    }

    public String getIrDeviceManufacturerName() {
        return irDeviceManufacturerName;
    }

    public InputPorts.InputPort getIrConnectedInputPort() {
        return irConnectedInputPort;
    }

    public void setIrConnectedInputPort(InputPorts.InputPort irConnectedInputPort) {
        this.irConnectedInputPort = irConnectedInputPort;
    }

    public boolean isConnectedIrDeviceEnabled() {
        return isConnectedIrDeviceEnabled;
    }

    public void setConnectedIrDeviceEnabled(boolean isConnectedIrDeviceEnabled) {
        this.isConnectedIrDeviceEnabled = isConnectedIrDeviceEnabled;
    }

    public String getConnectedIrDeviceUuid() {
        return connectedIrDeviceUuid;
    }

    public void setConnectedIrDeviceUuid(String connectedIrDeviceUuid) {
        this.connectedIrDeviceUuid = connectedIrDeviceUuid;
    }

    public List<InputPorts.InputPort> getInputPorts() {
        return inputPorts;
    }

    public void setInputPorts(List<InputPorts.InputPort> inputPorts) {
        this.inputPorts = inputPorts;
    }

    public String getClientAliasName() {
        return clientAliasName;
    }

    public void setClientAliasName(String clientAliasName) {
        this.clientAliasName = clientAliasName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getTelepathyDeviceId() {
        return telepathyDeviceId;
    }

    public void setTelepathyDeviceId(String telepathyDeviceId) {
        this.telepathyDeviceId = telepathyDeviceId;
    }

    public void setRegistrationType(RegistrationType registrationType) {
        this.registrationType = registrationType;
    }

    public RegistrationType getRegistrationType() {
        return registrationType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public String getTypeLabel() {
        // getMajorType is called on deviceType without a null check; any major type outside the
        // six cases returns null.
        switch (getDeviceType().getMajorType()) {
            case NASNE:
                return "nasne";
            case BDR:
                return "BDR";
            case BDP:
                return "BDP";
            case BDV:
                return "BDV";
            case CORETV:
                return "TV";
            case STR:
                return "STR";
            default:
                return null;
        }
    }

    public String getDeviceCategoryShortName() {
        // Based on DeviceCategory's name for this record, which must be non-null because
        // startsWith is called on it.
        String deviceCategoryName = DeviceCategory.getDeviceCategoryName(this);

        // Example: a name made of the six-letter prefix followed by X returns X unchanged.
        if (deviceCategoryName.startsWith("BRAVIA")) {
            return deviceCategoryName.substring("BRAVIA".length());
        }
        // Example: a name made of the three-letter prefix followed by 1_2 returns 1.2, with
        // underscores turned into dots. A name with neither prefix gives null.
        if (deviceCategoryName.startsWith("BDR")) {
            return deviceCategoryName.substring("BDR".length()).replace("_", ".");
        }

        return null;
    }

    public void setIsWifiEverUsed(boolean isWifiEverUsed) {
        this.isWifiEverUsed = isWifiEverUsed;
    }

    public boolean isWifiEverUsed() {
        return isWifiEverUsed;
    }

    public String getWifiDirectMacAddress() {
        return wifiDirectMacAddress;
    }

    public boolean isSetChannelVisibilitySettingsAvailable() {
        return isSetChannelVisibilitySettingsAvailable;
    }

    public void setSetChannelVisibilitySettingsAvailable(boolean isSetChannelVisibilitySettingsAvailable) {
        this.isSetChannelVisibilitySettingsAvailable = isSetChannelVisibilitySettingsAvailable;
    }

    public boolean isSyncChannelVisibilitySettingsAvailable() {
        return isSyncChannelVisibilitySettingsAvailable;
    }

    public void setSyncChannelVisibilitySettingsAvailable(boolean isSyncChannelVisibilitySettingsAvailable) {
        this.isSyncChannelVisibilitySettingsAvailable = isSyncChannelVisibilitySettingsAvailable;
    }

    public AreaCode getArea() {
        return area;
    }

    public RegionCode getRegion() {
        return region;
    }

    /**
     * The remote's scroll bar sends RDIS wheel events, so scrolling needs the device's RDIS
     * server: true when the record names one (RdisClientSelector opens no client without it).
     */
    public boolean isScrollSupported() {
        return !TextUtils.isEmpty(DeviceRecordUtils.getServerUrl(this));
    }

    public boolean isDemoDevice() {
        return isDemoDevice;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public DeviceConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(DeviceConnectionInfo connectionInfo) {
        // A null info is stored but leaves the copied fields as they were; a demo record stores
        // the info without copying anything, so it keeps its own names.
        this.connectionInfo = connectionInfo;
        if (connectionInfo != null && !isDemoDevice()) {
            // Each copied value comes from a differently named info field: the server alias takes
            // modelName, modelName takes friendlyName, RDIS session control takes wolSupported,
            // the description URL takes hostAddress and productName takes remoteInfo.
            this.serverAliasName = connectionInfo.modelName;
            this.modelName = connectionInfo.friendlyName;
            this.isRdisSessionControl = connectionInfo.wolSupported;
            this.deviceDescriptionUrl = connectionInfo.hostAddress;
            this.productName = connectionInfo.remoteInfo;
        }
    }

    public boolean hasIpAddress() {
        // Reads the field once, so the null check and the hostAddress lookup use the same object.
        DeviceConnectionInfo connectionInfo = this.connectionInfo;
        if (connectionInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(connectionInfo.hostAddress);
    }

    public String getGeneration() {
        return generation;
    }

    public String getCid() {
        return cid;
    }

    @Deprecated
    public int getLegacyId() {
        return legacyId;
    }

    public String getDtvRemoteType() {
        return dtvRemoteType;
    }

    public String getModelName() {
        return modelName;
    }

    public Map<DeviceCapability, String> getTelepathyDeviceCapabilityMap() {
        return telepathyDeviceCapabilityMap;
    }

    public void setTelepathyDeviceCapabilityMap(Map<DeviceCapability, String> telepathyDeviceCapabilityMap) {
        this.telepathyDeviceCapabilityMap = telepathyDeviceCapabilityMap;
    }

    public Set<String> getDestinationSet() {
        return destinationSet;
    }

    public boolean isTransferAvailable() {
        return isTransferAvailable;
    }

    public void setTransferAvailable(boolean isTransferAvailable) {
        this.isTransferAvailable = isTransferAvailable;
    }

    public Set<String> getQualitySet() {
        return qualitySet;
    }

    public void setQualitySet(Set<String> qualitySet) {
        this.qualitySet = qualitySet;
    }

    @Deprecated
    public Map<String, KeyData> getKeyDataMap() {
        return keyDataMap;
    }

    @Deprecated
    public void setKeyDataMap(Map<String, KeyData> keyDataMap) {
        this.keyDataMap = keyDataMap;
    }

    public boolean isTelepathySupported() {
        return isTelepathySupported;
    }

    public void setTelepathySupported(boolean isTelepathySupported) {
        this.isTelepathySupported = isTelepathySupported;
    }

    public boolean isAvVideoLiveTuner() {
        return isAvVideoLiveTuner;
    }

    public boolean isPvrControl() {
        return isPvrControl;
    }

    public void setPvrControl(boolean isPvrControl) {
        this.isPvrControl = isPvrControl;
    }

    public void setAvVideoAutoSync(boolean isAvVideoAutoSync) {
        this.isAvVideoAutoSync = isAvVideoAutoSync;
    }

    public void setAvVideoLiveTuner(boolean isAvVideoLiveTuner) {
        this.isAvVideoLiveTuner = isAvVideoLiveTuner;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Deprecated
    public void setLegacyId(int legacyId) {
        this.legacyId = legacyId;
    }

    public boolean is4KSupported() {
        return is4KSupported;
    }

    public void setIs4KSupported(boolean is4KSupported) {
        this.is4KSupported = is4KSupported;
    }

    public String getLastConnectedWifiBssId() {
        return lastConnectedWifiBssId;
    }

    public void setLastConnectedWifiBssId(String lastConnectedWifiBssId) {
        this.lastConnectedWifiBssId = lastConnectedWifiBssId;
    }

    public long getRemoteAccessExpireTimeInMillis() {
        return remoteAccessExpireTimeInMillis;
    }

    public void setRemoteAccessExpireTimeInMillis(long remoteAccessExpireTimeInMillis) {
        this.remoteAccessExpireTimeInMillis = remoteAccessExpireTimeInMillis;
    }

    public long getRemoteAccessExpireDateTimeInMillis() {
        return remoteAccessExpireDateTimeInMillis;
    }

    public void setRemoteAccessExpireDateTimeInMillis(long remoteAccessExpireDateTimeInMillis) {
        this.remoteAccessExpireDateTimeInMillis = remoteAccessExpireDateTimeInMillis;
    }

    public boolean isRemotePlayRegistered() {
        return isRemotePlayRegistered;
    }

    public boolean isRemoteRecRegistered() {
        return isRemoteRecRegistered;
    }

    public boolean isRecordingSupported() {
        return isRecordingSupported;
    }

    // Set for TelepathyType
    public void setTelepathyConnectionInfo(TelepathyType type, DeviceConnectionInfo connectionInfo) {
        // A null type with a non-null info reaches put and throws IllegalArgumentException;
        // removing a type that has no entry changes nothing.
        if (connectionInfo != null) {
            telepathyConnectionInfoMap.put(type, connectionInfo);
        } else {
            telepathyConnectionInfoMap.remove(type);
        }
    }

    public String getDecryptedGcmRegistrationId() {
        // An absent id reads as an empty string, so this path never returns null for a record
        // without one.
        if (gcmRegistrationId == null) {
            return "";
        } else {
            NativeCipher nativeCipher = NativeCipher.getInstance();
            // Descrambles with telepathyDeviceId as the second argument, the same field
            // setEncryptedGcmRegistrationId passes when scrambling.
            return nativeCipher.descrambleData(gcmRegistrationId, telepathyDeviceId);
        }
    }

    public void setEncryptedGcmRegistrationId(String encryptedGcmRegistrationId) {

        // Null and empty input both clear the stored bytes, so the getter then returns an empty
        // string.
        if (TextUtils.isEmpty(encryptedGcmRegistrationId)) {
            gcmRegistrationId = null;
        } else {
            NativeCipher nativeCipher = NativeCipher.getInstance();
            gcmRegistrationId = nativeCipher.scrambleData(encryptedGcmRegistrationId, telepathyDeviceId);
        }
    }

    /**
     * Set when a migrated recorder's reservation list must be fetched again; kept in memory only.
     */
    public boolean reservationListSyncNeeded;

    public void setReservationListSyncNeeded(boolean needed) {
        reservationListSyncNeeded = needed;
    }

    public void setRecordingSupported(boolean recordingSupported) {
        isRecordingSupported = recordingSupported;
    }

    public void setLastConnectedWifiSsId(String lastConnectedWifiSsId) {
        this.lastConnectedWifiSsId = lastConnectedWifiSsId;
    }

    public String getLastConnectedWifiSsId() {
        return lastConnectedWifiSsId;
    }

    public void setRemoteRecRegistered(boolean isRemoteRecRegistered) {
        // Compares before storing, so the flag becomes DONE only on a real change: false to true
        // or true to false marks it, while setting the same value again leaves any other flag in
        // place.
        if (this.isRemoteRecRegistered != isRemoteRecRegistered) {
            markMigrationDone();
        }
        this.isRemoteRecRegistered = isRemoteRecRegistered;
    }

    public void setRemotePlayRegistered(boolean isRemotePlayRegistered) {
        // Same rule as setRemoteRecRegistered, applied to the play registration.
        if (this.isRemotePlayRegistered != isRemotePlayRegistered) {
            markMigrationDone();
        }
        this.isRemotePlayRegistered = isRemotePlayRegistered;
    }

    public void setRemotePlayRegisteredNow() {
        // Stores the current instant as epoch milliseconds; the locale only selects the calendar,
        // not the instant.
        setRemotePlayRegisteredDateTimeInMillis(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
    }

    public long getRemotePlayRegisteredDateTimeInMillis() {
        return remotePlayRegisteredDateTimeInMillis;
    }

    public void setRemotePlayRegisteredDateTimeInMillis(long remotePlayRegisteredDateTimeInMillis) {
        this.remotePlayRegisteredDateTimeInMillis = remotePlayRegisteredDateTimeInMillis;
    }

    // Get for TelepathyType
    public DeviceConnectionInfo getTelepathyConnectionInfo(TelepathyType type) {
        // Returns null for a type that has no entry.
        return telepathyConnectionInfoMap.get(type);
    }

    public Set<String> getSupportedRecRepeatTypes() {
        return supportedRecRepeatTypes;
    }

    public void setSupportedRecRepeatTypes(Set<String> supportedRecRepeatTypes) {
        this.supportedRecRepeatTypes = supportedRecRepeatTypes;
    }

    public int getRecMainHddTotalSize() {
        return recMainHddTotalSize;
    }

    public void setRecMainHddTotalSize(int recMainHddTotalSize) {
        this.recMainHddTotalSize = recMainHddTotalSize;
    }

    public int getRecMainHddRemainSize() {
        return recMainHddRemainSize;
    }

    public void setRecMainHddRemainSize(int recMainHddRemainSize) {
        this.recMainHddRemainSize = recMainHddRemainSize;
    }

    public int getRecMainHddRecordableRemainSize() {
        return recMainHddRecordableRemainSize;
    }

    public void setRecMainHddRecordableRemainSize(int recMainHddRecordableRemainSize) {
        this.recMainHddRecordableRemainSize = recMainHddRecordableRemainSize;
    }

    public boolean isRecIsUsbHddMounted() {
        return recIsUsbHddMounted;
    }

    public void setRecIsUsbHddMounted(boolean recIsUsbHddMounted) {
        this.recIsUsbHddMounted = recIsUsbHddMounted;
    }

    public int getRecUsbHddTotalSize() {
        return recUsbHddTotalSize;
    }

    public void setRecUsbHddTotalSize(int recUsbHddTotalSize) {
        this.recUsbHddTotalSize = recUsbHddTotalSize;
    }

    public int getRecUsbHddRemainSize() {
        return recUsbHddRemainSize;
    }

    public void setRecUsbHddRemainSize(int recUsbHddRemainSize) {
        this.recUsbHddRemainSize = recUsbHddRemainSize;
    }

    public int getRecUsbHddRecordableRemainSize() {
        return recUsbHddRecordableRemainSize;
    }

    public void setRecUsbHddRecordableRemainSize(int recUsbHddRecordableRemainSize) {
        this.recUsbHddRecordableRemainSize = recUsbHddRecordableRemainSize;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isWolTurnedOn() {
        return isWolTurnedOn;
    }

    public void setWolTurnedOn(boolean isWolTurnedOn) {
        this.isWolTurnedOn = isWolTurnedOn;
    }

    public void setMigrationFlag(MigrationFlag migrationFlag) {
        this.migrationFlag = migrationFlag;
    }

    public MigrationFlag getMigrationFlag() {
        return migrationFlag;
    }

    /**
     * Marks the migration as done.
     */
    public void markMigrationDone() {
        migrationFlag = MigrationFlag.DONE;
    }

    public void setMigrationFlagFrom(boolean isRemotePlayRegistered, boolean hasSentGcmRegistrationId) {
        // Replaces the flag outright with what MigrationFlag.get chooses for the two inputs,
        // whatever the flag was before.
        this.migrationFlag = MigrationFlag.get(isRemotePlayRegistered, hasSentGcmRegistrationId);
    }

    public void setMigrationFlagForBdr17g(boolean isRemotePlayRegistered, boolean hasSentGcmRegistrationIdSuccessfully) {
        // Like setMigrationFlagFrom, but the choice is made by MigrationFlag.getForBDR17G.
        migrationFlag = MigrationFlag.getForBDR17G(isRemotePlayRegistered, hasSentGcmRegistrationIdSuccessfully);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isReminderSupported() {
        return isReminderSupported;
    }

    public void setReminderSupported(boolean isReminderSupported) {
        this.isReminderSupported = isReminderSupported;
    }

    /**
     * Null is allowed and survives parceling through the presence flag written for status.
     */
    public void setStatus(@Nullable final Integer status) {
        this.status = status;
    }

    @Nullable
    public Integer getStatus() {
        return status;
    }

    /**
     * Hands the main fields to StringUtils.values in groups.
     */
    public void checkRequiredStrings() {
        StringUtils.values(clientAliasName, serverAliasName, modelName, generation);
        StringUtils.values(uuid, cid, area, isDemoDevice, deviceType);
        StringUtils.values(subRemoteType, macAddress, isWolSupported, isShareSupported);
        StringUtils.values(isNotificationSupported, isRdisSessionControl, webServiceHelpUrl, webServiceHelpUserAgent, irDeviceManufacturerName);
        StringUtils.values(isConnectedIrDeviceEnabled, connectedIrDeviceUuid, registrationType, clientType);
    }

    // === method (override Parcelable)
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads every value below back in this exact order. Optional values
        // go as a 1 or 0 presence int followed by the value, and collections as a count followed
        // by their items. A new field belongs at the end, together with a raised PARCEL_VERSION
        // and a matching version check in the reader.
        dest.writeInt(PARCEL_VERSION);
        dest.writeInt(legacyId);
        dest.writeString(clientAliasName);
        dest.writeString(serverAliasName);
        dest.writeString(modelName);
        dest.writeString(generation);
        dest.writeString(uuid);
        dest.writeString(cid);
        // The enum goes by name() and comes back through AreaCode.getCode; a null area is written
        // as 0 and read back as AreaCode.UNDEFINED.
        if (area != null) {
            dest.writeInt(1);
            dest.writeString(area.name());
        } else {
            dest.writeInt(0);
        }
        // Booleans go as 1 or 0, and the reader counts only exactly 1 as true.
        dest.writeInt(isDemoDevice ? 1 : 0);
        if (deviceType != null) {
            dest.writeInt(1);
            // Written through getValue and restored through DeviceType.getType.
            dest.writeString(deviceType.getValue());
        } else {
            dest.writeInt(0);
        }
        dest.writeString(subRemoteType);
        dest.writeString(legacyName);
        if (connectionInfo != null) {
            dest.writeInt(1);
            // This static writer and DeviceConnectionInfo.readFromParcel must agree on the info's
            // own layout, since the reader hands them the stream at this point.
            DeviceConnectionInfo.writeToParcel(dest, connectionInfo);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(macAddress);
        dest.writeInt(isWolSupported ? 1 : 0);
        dest.writeInt(isShareSupported ? 1 : 0);
        dest.writeInt(isNotificationSupported ? 1 : 0);
        dest.writeInt(isRdisSessionControl ? 1 : 0);
        if (iconInfo != null) {
            // Five values in order: URL, MIME type, width, height and size.
            dest.writeInt(1);
            dest.writeString(iconInfo.getUrl());
            dest.writeString(iconInfo.getMimeType());
            dest.writeInt(iconInfo.getWidth());
            dest.writeInt(iconInfo.getHeight());
            dest.writeInt(iconInfo.getSize());
        } else {
            dest.writeInt(0);
        }
        dest.writeString(webServiceHelpUrl);
        dest.writeString(webServiceHelpUserAgent);
        if (subServiceTypes != null && subServiceTypes.size() > 0) {
            // The count is the whole map size, but a pair is written only for each of the seven
            // types tested below, so the map must hold no other key or the reader will take later
            // fields as pairs. Example: a map holding DIAL and IRCC writes 2, then their two URN
            // and value pairs in the order listed.
            dest.writeInt(subServiceTypes.size());
            if (subServiceTypes.containsKey(SsdpServiceType.ContentDirectory)) {
                dest.writeString(SsdpServiceType.ContentDirectory.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.ContentDirectory));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.DIAL)) {
                dest.writeString(SsdpServiceType.DIAL.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.DIAL));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.IRCC)) {
                dest.writeString(SsdpServiceType.IRCC.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.IRCC));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.MediaRenderer)) {
                dest.writeString(SsdpServiceType.MediaRenderer.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.MediaRenderer));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.MediaServer)) {
                dest.writeString(SsdpServiceType.MediaServer.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.MediaServer));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.RenderingControl)) {
                dest.writeString(SsdpServiceType.RenderingControl.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.RenderingControl));
            }
            if (subServiceTypes.containsKey(SsdpServiceType.SCALAR)) {
                dest.writeString(SsdpServiceType.SCALAR.getUrn());
                dest.writeString(subServiceTypes.get(SsdpServiceType.SCALAR));
            }
        } else {
            dest.writeInt(0);
        }
        if (scalarServiceList != null && scalarServiceList.size() > 0) {
            // Each service goes by getValue and comes back through TVSScalarService.getFromValue.
            dest.writeInt(scalarServiceList.size());
            for (TVSScalarService service : scalarServiceList) {
                dest.writeString(service.getValue());
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeString(irDeviceManufacturerName);
        dest.writeInt(isConnectedIrDeviceEnabled ? 1 : 0);
        dest.writeString(connectedIrDeviceUuid);
        if (irConnectedInputPort != null) {
            // Four strings in order: name, label, type and id; each item of the input port list
            // below uses the same layout.
            dest.writeInt(1);
            dest.writeString(irConnectedInputPort.name);
            dest.writeString(irConnectedInputPort.label);
            dest.writeString(irConnectedInputPort.type);
            dest.writeString(irConnectedInputPort.id);
        } else {
            dest.writeInt(0);
        }

        if (inputPorts != null && inputPorts.size() > 0) {
            dest.writeInt(inputPorts.size());
            for (InputPorts.InputPort pt : inputPorts) {
                dest.writeString(pt.name);
                dest.writeString(pt.label);
                dest.writeString(pt.type);
                dest.writeString(pt.id);
            }
        } else {
            dest.writeInt(0);
        }

        if (registrationType != null) {
            dest.writeInt(1);
            // Uses the enum's int value rather than its name; RegistrationType.getType maps it
            // back.
            dest.writeInt(registrationType.getIntValue());
        } else {
            dest.writeInt(0);
        }

        if (clientType != null) {
            dest.writeInt(1);
            dest.writeString(clientType.name());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(isWifiEverUsed ? 1 : 0);
        dest.writeString(wifiDirectMacAddress);

        // Added in PARCEL_VERSION 3
        dest.writeInt(legacyFlag ? 1 : 0);
        dest.writeInt(isSetChannelVisibilitySettingsAvailable ? 1 : 0);
        dest.writeInt(isSyncChannelVisibilitySettingsAvailable ? 1 : 0);
        dest.writeString(dtvRemoteType);

        // Added in PARCEL_VERSION 4
        dest.writeString(modelDescription);

        dest.writeInt(isPvrControl ? 1 : 0);
        dest.writeInt(isAvVideoLiveTuner ? 1 : 0);
        dest.writeInt(isAvVideoAutoSync ? 1 : 0);

        dest.writeString(telepathyDeviceId);
        dest.writeInt(isTelepathySupported ? 1 : 0);

        if (connectionType != null) {
            dest.writeInt(1);
            // Written by name() so that ConnectionType.valueOf can restore it.
            dest.writeString(connectionType.name());
        } else {
            dest.writeInt(0);
        }

        dest.writeLong(lastRemoteAccessExpireCheckDate);
        dest.writeInt(raRegisterPort);
        dest.writeString(xsrsSetupInfoRecorderId);
        dest.writeString(metaUxDeviceType);
        dest.writeString(deviceId);
        dest.writeString(chanToruRecorderId);

        //Added in PARCEL_VERSION 6
        dest.writeInt(dtcpPlayers.size());
        // Players go by name and come back through DtcpPlayer.getPlayer.
        for (DtcpPlayer player : dtcpPlayers) {
            dest.writeString(player.getPlayerName());
        }
        dest.writeInt(recordingListDataVersion);


        //Added in PARCEL_VERSION 7
        dest.writeInt(isRegisteredByIp ? 1 : 0);
        dest.writeString(deviceDescriptionUrl);
        dest.writeString(dialDescriptionPath);

        //Added in PARCEL_VERSION 8
        dest.writeInt(telepathyDeviceCapabilityMap.size());
        // Writes the key then the value for each capability; the reader may drop a pair whose key
        // it cannot map, but it still consumes both strings.
        for (DeviceCapability key : telepathyDeviceCapabilityMap.keySet()) {
            dest.writeString(key.getValue());
            dest.writeString(telepathyDeviceCapabilityMap.get(key));
        }

        // Null and empty sets both go as a zero count and read back as an empty set.
        if (destinationSet != null && destinationSet.size() > 0) {
            dest.writeInt(destinationSet.size());
            for (String destination : destinationSet) {
                dest.writeString(destination);
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(isTransferAvailable ? 1 : 0);

        if (qualitySet != null && qualitySet.size() > 0) {
            dest.writeInt(qualitySet.size());
            for (String quality : qualitySet) {
                dest.writeString(quality);
            }
        } else {
            dest.writeInt(0);
        }

        //Added in PARCEL_VERSION 9
        dest.writeInt(keyDataMap.size());
        // Writes format, category, index and frame in that order, while the KeyData constructor
        // takes category, index, format and frame; the reader reads in write order and rearranges
        // the arguments, so both sides must change together.
        for (String groupName : keyDataMap.keySet()) {
            dest.writeString(groupName);
            dest.writeString(keyDataMap.get(groupName).getKeyName());
            dest.writeInt(keyDataMap.get(groupName).getFormat2());
            dest.writeInt(keyDataMap.get(groupName).getCategory2());
            dest.writeInt(keyDataMap.get(groupName).getIndex());
            dest.writeInt(keyDataMap.get(groupName).getFrame2());
            dest.writeString(keyDataMap.get(groupName).getExtraData());
        }

        //Added in PARCEL_VERSION 10
        dest.writeString(scalarSessionId);

        //Added in PARCEL_VERSION 11
        dest.writeInt(recMainHddRemainSize);
        // The remaining size comes before the total for both drives, here and in the reader,
        // unlike the order the fields are declared in.
        dest.writeInt(recMainHddTotalSize);
        dest.writeInt(recMainHddRecordableRemainSize);
        dest.writeInt(recIsUsbHddMounted ? 1 : 0);
        dest.writeInt(recUsbHddRemainSize);
        dest.writeInt(recUsbHddTotalSize);
        dest.writeInt(recUsbHddRecordableRemainSize);
        dest.writeLong(remoteAccessExpireTimeInMillis);
        if (region != null) {
            dest.writeInt(1);
            dest.writeString(region.name());
        } else {
            dest.writeInt(0);
        }

        // Added in PARCEL_VERSION 12.
        dest.writeInt(isRemoteRecRegistered ? 1 : 0);
        dest.writeInt(isRemotePlayRegistered ? 1 : 0);

        // Only entries with a non-null value are counted and written, so the count always matches
        // the pairs that follow; an empty map writes a single zero.
        if (!telepathyConnectionInfoMap.isEmpty()) {
            // Skip the keys whose value is null.
            List<TelepathyType> keys = new ArrayList<TelepathyType>();
            for (TelepathyType key : telepathyConnectionInfoMap.keySet()) {
                if (telepathyConnectionInfoMap.get(key) != null) {
                    keys.add(key);
                }
            }
            dest.writeInt(keys.size());
            for (TelepathyType key : keys) {
                // Each pair is the type's int value followed by the connection info in its own
                // layout.
                dest.writeInt(key.getIntValue());
                DeviceConnectionInfo.writeToParcel(dest, telepathyConnectionInfoMap.get(key));
            }
        } else {
            dest.writeInt(0);
        }

        if (gcmRegistrationId != null) {
            // The explicit length lets the reader size its array before calling readByteArray;
            // writeByteArray also writes its own length, so the stream carries the length twice.
            dest.writeInt(gcmRegistrationId.length);
            dest.writeByteArray(gcmRegistrationId);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(isRecordingSupported ? 1 : 0);

        // Added in PARCEL_VERSION 13.
        dest.writeString(lastConnectedWifiBssId);

        // Added in PARCEL_VERSION 14.
        dest.writeLong(remoteAccessExpireDateTimeInMillis);

        // Added in PARCEL_VERSION 15.
        if (supportedRecRepeatTypes != null && supportedRecRepeatTypes.size() > 0) {
            dest.writeInt(supportedRecRepeatTypes.size());
            for (String recRepeatType : supportedRecRepeatTypes) {
                dest.writeString(recRepeatType);
            }
        } else {
            dest.writeInt(0);
        }

        // Added in PARCEL_VERSION 16.
        dest.writeString(lastConnectedWifiSsId);

        // Added in PARCEL_VERSION 17.
        dest.writeInt(isWolTurnedOn ? 1 : 0);

        // Added in PARCEL_VERSION 18.
        if (status != null) {
            // A presence flag then the unboxed int; a null status writes only the 0.
            dest.writeInt(1);
            dest.writeInt(status);
        } else {
            dest.writeInt(0);
        }

        // Added in PARCEL_VERSION 19.
        dest.writeInt(is4KSupported ? 1 : 0);

        // Added in PARCEL_VERSION 20.
        dest.writeLong(remotePlayRegisteredDateTimeInMillis);

        // Added in PARCEL_VERSION 21.
        dest.writeString(productName);
        // Stores the flag's int value, which MigrationFlag.get maps back on reading.
        dest.writeInt(migrationFlag.getValue());

        // Added in PARCEL_VERSION 22.
        dest.writeInt(isReminderSupported ? 1 : 0);
    }

    /**
     * Entry point for unparceling: createFromParcel delegates to the private Parcel constructor,
     * and newArray supplies typed arrays.
     */
    public static final Creator<DeviceRecord> CREATOR = new Creator<DeviceRecord>() {
        @Override
        public DeviceRecord[] newArray(int size) {
            return new DeviceRecord[size];
        }

        @Override
        public DeviceRecord createFromParcel(Parcel source) {
            return new DeviceRecord(source);
        }
    };

    private DeviceRecord(Parcel in) {
        // Read first: each block below checks this number and falls back to fixed defaults for
        // fields an older parcel lacks. The blocks must stay in writing order, because Parcel
        // reads are positional.
        int version = in.readInt();

        legacyId = in.readInt();
        clientAliasName = in.readString();
        serverAliasName = in.readString();
        modelName = in.readString();
        generation = in.readString();
        uuid = in.readString();
        cid = in.readString();

        // Any positive flag counts as present here, while the booleans below need exactly 1.
        if (in.readInt() > 0) {
            String areaString = in.readString();
            area = AreaCode.getCode(areaString);
        } else {
            area = AreaCode.UNDEFINED;
        }

        isDemoDevice = (in.readInt() == 1);

        if (in.readInt() > 0) {
            String deviceTypeString = in.readString();
            deviceType = DeviceType.getType(deviceTypeString);
        } else {
            deviceType = DeviceType.UNDEFINED;
        }

        subRemoteType = in.readString();
        legacyName = in.readString();

        if (in.readInt() > 0) {
            connectionInfo = DeviceConnectionInfo.readFromParcel(in);
        } else {
            connectionInfo = null;
        }

        macAddress = in.readString();
        isWolSupported = (in.readInt() == 1);
        isShareSupported = (in.readInt() == 1);
        isNotificationSupported = (in.readInt() == 1);
        isRdisSessionControl = (in.readInt() == 1);
        if (in.readInt() > 0) {
            this.iconInfo = new DeviceIcon();
            this.iconInfo.setUrl(in.readString());
            this.iconInfo.setMimeType(in.readString());
            this.iconInfo.setWidth(in.readInt());
            this.iconInfo.setHeight(in.readInt());
            this.iconInfo.setSize(in.readInt());
        } else {
            // A missing icon reads back as an empty DeviceIcon, never null. irConnectedInputPort
            // below is handled the same way.
            this.iconInfo = new DeviceIcon();
        }
        webServiceHelpUrl = in.readString();
        webServiceHelpUserAgent = in.readString();


        int subServiceTypeMapSize = in.readInt();
        // This count decides how many pairs are read, so it must equal the number of pairs the
        // writer actually emitted.
        if (subServiceTypeMapSize > 0) {
            this.subServiceTypes = new HashMap<SsdpServiceType, String>(subServiceTypeMapSize);
            for (int i = 0; i < subServiceTypeMapSize; i++) {
                // Java evaluates the arguments left to right, so the URN string is read before its
                // value string, matching the writer.
                this.subServiceTypes.put(SsdpServiceType.getByUrn(in.readString()), in.readString());
            }
        } else {
            this.subServiceTypes = new HashMap<SsdpServiceType, String>();
        }

        int scalarServiceSize = in.readInt();
        if (scalarServiceSize > 0) {
            this.scalarServiceList = new HashSet<TVSScalarService>(scalarServiceSize);
            for (int i = 0; i < scalarServiceSize; i++) {
                this.scalarServiceList.add(TVSScalarService.getFromValue(in.readString()));
            }
        } else {
            this.scalarServiceList = new HashSet<TVSScalarService>();
        }
        this.irDeviceManufacturerName = in.readString();
        isConnectedIrDeviceEnabled = (in.readInt() == 1);
        connectedIrDeviceUuid = in.readString();

        if (in.readInt() > 0) {
            this.irConnectedInputPort = new InputPorts.InputPort();
            this.irConnectedInputPort.name = in.readString();
            this.irConnectedInputPort.label = in.readString();
            this.irConnectedInputPort.type = in.readString();
            this.irConnectedInputPort.id = in.readString();
        } else {
            this.irConnectedInputPort = new InputPorts.InputPort();
        }

        int itemSize = in.readInt();
        if (itemSize > 0) {
            this.inputPorts = new ArrayList<InputPorts.InputPort>(itemSize);
            for (int i = 0; i < itemSize; i++) {
                InputPorts.InputPort pt = new InputPorts.InputPort();
                pt.name = in.readString();
                pt.label = in.readString();
                pt.type = in.readString();
                pt.id = in.readString();
                this.inputPorts.add(pt);
            }
        } else {
            this.inputPorts = new ArrayList<InputPorts.InputPort>();
        }

        if (in.readInt() > 0) {
            registrationType = RegistrationType.getType(in.readInt());
        } else {
            registrationType = RegistrationType.NOT_SUPPORTED;
        }

        if (in.readInt() > 0) {
            clientType = ClientType.getValue(in.readString());
        } else {
            clientType = ClientType.UNKNOWN;
        }

        // For a version 1 parcel the reader consumes nothing past clientType; each later block
        // reads only when the version is high enough.
        if (version >= 2) {
            isWifiEverUsed = (in.readInt() == 1);
            wifiDirectMacAddress = in.readString();
        } else {
            isWifiEverUsed = false;
            // Left null here, unlike the empty string the builder path uses.
            wifiDirectMacAddress = null;
        }

        if (version >= 3) {
            legacyFlag = (in.readInt() == 1);
            isSetChannelVisibilitySettingsAvailable = (in.readInt() == 1);
            isSyncChannelVisibilitySettingsAvailable = (in.readInt() == 1);
            dtvRemoteType = in.readString();
        } else {
            legacyFlag = false;
            isSetChannelVisibilitySettingsAvailable = false;
            isSyncChannelVisibilitySettingsAvailable = false;
            dtvRemoteType = null;
        }

        if (version >= 4) {
            modelDescription = in.readString();

            isPvrControl = (in.readInt() == 1);
            isAvVideoLiveTuner = (in.readInt() == 1);
            isAvVideoAutoSync = (in.readInt() == 1);

            telepathyDeviceId = in.readString();
            isTelepathySupported = (in.readInt() == 1);

            if (in.readInt() > 0) {
                // ConnectionType.valueOf throws IllegalArgumentException for a name the enum does
                // not declare, and that aborts building the record.
                connectionType = ConnectionType.valueOf(in.readString());
            } else {
                connectionType = null;
            }
            lastRemoteAccessExpireCheckDate = in.readLong();
            raRegisterPort = in.readInt();
            xsrsSetupInfoRecorderId = in.readString();
            metaUxDeviceType = in.readString();
            deviceId = in.readString();
        } else {
            modelDescription = null;

            isPvrControl = false;
            isAvVideoLiveTuner = false;
            isAvVideoAutoSync = false;

            telepathyDeviceId = null;
            isTelepathySupported = false;

            lastRemoteAccessExpireCheckDate = 0L;
            // Old parcels give INVALID_VALUE for the port but empty strings for the three ids.
            raRegisterPort = INVALID_VALUE;
            xsrsSetupInfoRecorderId = "";
            metaUxDeviceType = "";
            deviceId = "";
        }
        if (version >= 5) {
            chanToruRecorderId = in.readString();
        } else {
            chanToruRecorderId = "";
        }

        // Assigned before the version check so the final field is set on every path; older parcels
        // get an empty set.
        dtcpPlayers = new HashSet<DtcpPlayer>();
        if (version >= VERSION_DTCP_PLAYERS) {
            int len = in.readInt();
            for (int i = 0; i < len; i++) {
                dtcpPlayers.add(DtcpPlayer.getPlayer(in.readString()));
            }
            recordingListDataVersion = in.readInt();
        } else {
            recordingListDataVersion = 0;
        }

        if (version >= 7) {
            isRegisteredByIp = in.readInt() == 1;
            deviceDescriptionUrl = in.readString();
            dialDescriptionPath = in.readString();
        } else {
            isRegisteredByIp = false;
            deviceDescriptionUrl = "";
            dialDescriptionPath = "";
        }
        if (version >= 8) {
            int len = in.readInt();
            telepathyDeviceCapabilityMap = new HashMap<DeviceCapability, String>();
            for (int i = 0; i < len; i++) {
                // The key is read inside the try before the value, so when getCapability throws
                // the value string is still unread, and the catch consumes it to keep later reads
                // aligned. Example: a count of 3 with one unknown key leaves a map of 2 entries.
                try {
                    DeviceCapability key = DeviceCapability.getCapability(in.readString());
                    String value = in.readString();
                    telepathyDeviceCapabilityMap.put(key, value);
                } catch (UndefinedEnumException e) {
                    // Skip the value of an unknown capability.
                    in.readString();
                }
            }

            int set = in.readInt();
            if (set > 0) {
                this.destinationSet = new HashSet<String>(set);
                for (int j = 0; j < set; j++) {
                    this.destinationSet.add(in.readString());
                }
            } else {
                this.destinationSet = new HashSet<String>();
            }
            isTransferAvailable = (in.readInt() == 1);

            int qualityCount = in.readInt();
            if (qualityCount > 0) {
                this.qualitySet = new HashSet<String>(qualityCount);
                for (int j = 0; j < qualityCount; j++) {
                    this.qualitySet.add(in.readString());
                }
            } else {
                this.qualitySet = new HashSet<String>();
            }
        } else {
            telepathyDeviceCapabilityMap = new HashMap<DeviceCapability, String>();
            destinationSet = new HashSet<String>();
            qualitySet = new HashSet<String>();
        }
        if (version >= 9) {
            int len = in.readInt();
            keyDataMap = new HashMap<String, KeyData>();
            for (int i = 0; i < len; i++) {
                String groupName = in.readString();
                String keyName = in.readString();
                int format = in.readInt();
                int category = in.readInt();
                int index = in.readInt();
                int frame = in.readInt();
                String extraData = in.readString();
                // The values are passed to the constructor as category, index, format and frame,
                // not in the order they were read.
                keyDataMap.put(groupName, new KeyData(keyName, category, index, format, frame, extraData));
            }
        } else {
            keyDataMap = new HashMap<String, KeyData>();
        }
        if (version >= 10) {
            scalarSessionId = in.readString();
        } else {
            scalarSessionId = "";
        }
        if (version >= 11) {
            recMainHddRemainSize = in.readInt();
            recMainHddTotalSize = in.readInt();
            recMainHddRecordableRemainSize = in.readInt();
            recIsUsbHddMounted = in.readInt() == 1;
            recUsbHddRemainSize = in.readInt();
            recUsbHddTotalSize = in.readInt();
            recUsbHddRecordableRemainSize = in.readInt();
            remoteAccessExpireTimeInMillis = in.readLong();
            if (in.readInt() > 0) {
                region = RegionCode.getCode(in.readString());
            } else {
                region = RegionCode.UNDEFINED;
            }
        } else {
            // Older parcels give 0 for every size, whereas a builder-made record starts at
            // INVALID_VALUE; only the expire time below uses INVALID_VALUE here.
            recMainHddRemainSize = 0;
            recMainHddTotalSize = 0;
            recMainHddRecordableRemainSize = 0;
            recIsUsbHddMounted = false;
            recUsbHddRemainSize = 0;
            recUsbHddTotalSize = 0;
            recUsbHddRecordableRemainSize = 0;
            remoteAccessExpireTimeInMillis = INVALID_VALUE;
            region = RegionCode.UNDEFINED;
        }
        if (version >= 12) {
            isRemoteRecRegistered = in.readInt() == 1;
            isRemotePlayRegistered = in.readInt() == 1;

            // Count of telepathy entries, each an int type followed by a connection info in its
            // own layout.
            int type = in.readInt();
            telepathyConnectionInfoMap = new HashMap<TelepathyType, DeviceConnectionInfo>();
            for (int i = 0; i < type; i++) {
                TelepathyType key = TelepathyType.getType(in.readInt());
                DeviceConnectionInfo value = DeviceConnectionInfo.readFromParcel(in);
                telepathyConnectionInfoMap.put(key, value);
            }

            int gcmRegistrationIdLength = in.readInt();
            // A zero length stands for no id, matching the 0 the writer uses for null; a positive
            // length sizes the array that readByteArray then fills.
            if (gcmRegistrationIdLength > 0) {
                gcmRegistrationId = new byte[gcmRegistrationIdLength];
                in.readByteArray(gcmRegistrationId);
            } else {
                gcmRegistrationId = null;
            }
            isRecordingSupported = in.readInt() == 1;
        } else {
            isRemoteRecRegistered = false;
            isRemotePlayRegistered = false;
            telepathyConnectionInfoMap = new HashMap<TelepathyType, DeviceConnectionInfo>();
            gcmRegistrationId = null;
            // Parcels before version 12 carry no recording flag, so it is derived from the scalar
            // services read earlier; this relies on scalarServiceList already being set at this
            // point.
            isRecordingSupported = DeviceRecordUtils.hasScalarService(this, TVSScalarService.Recording);
        }
        if (version >= 13) {
            lastConnectedWifiBssId = in.readString();
        } else {
            lastConnectedWifiBssId = "";
        }
        if (version >= 14) {
            remoteAccessExpireDateTimeInMillis = in.readLong();
        } else {
            remoteAccessExpireDateTimeInMillis = INVALID_VALUE;
        }
        if (version >= 15) {
            int itemCount = in.readInt();
            if (itemCount > 0) {
                supportedRecRepeatTypes = new HashSet<String>(itemCount);
                for (int i = 0; i < itemCount; i++) {
                    supportedRecRepeatTypes.add(in.readString());
                }
            } else {
                supportedRecRepeatTypes = new HashSet<String>();
            }
        } else {
            supportedRecRepeatTypes = new HashSet<String>();
        }
        if (version >= 16) {
            lastConnectedWifiSsId = in.readString();
        } else {
            lastConnectedWifiSsId = "";
        }

        if (version >= 17) {
            isWolTurnedOn = in.readInt() == 1;
        } else {
            // Parcels before version 17 default to true here, unlike the false that a constructed
            // record starts with.
            isWolTurnedOn = true;
        }

        // No else branch: for older parcels status keeps its field initializer, null.
        if (version >= 18) {
            if (in.readInt() > 0) {
                status = in.readInt();
            } else {
                status = null;
            }
        }

        if (version >= 19) {
            is4KSupported = in.readInt() == 1;
        } else {
            is4KSupported = false;
        }

        if (version >= 20) {
            remotePlayRegisteredDateTimeInMillis = in.readLong();
        } else {
            // -1L marks that no registration time is known for older parcels.
            remotePlayRegisteredDateTimeInMillis = -1L;
        }

        if (version >= 21) {
            // productName shares the version 21 block with the flag, and older parcels leave it
            // null.
            productName = in.readString();
            // Uses the int form of MigrationFlag.get, not the two-boolean form that
            // setMigrationFlagFrom calls.
            migrationFlag = MigrationFlag.get(in.readInt());
        } else {
            // Older parcels carry no flag; DONE is the default a new record gets.
            migrationFlag = MigrationFlag.DONE;
        }

        if (version >= 22) {
            isReminderSupported = in.readInt() == 1;
        } else {
            isReminderSupported = false;
        }
    }
}
