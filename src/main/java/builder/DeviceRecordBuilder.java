/*
 * Collects the values read for one stored device and turns them into a DeviceRecord. A builder is
 * made for one uuid. Most setters store their value in one field (setRequiresAuth in two,
 * setOnline in none) and return the builder so calls chain, and build() reads every field once. A
 * value whose setter is never called keeps Java's default, null, false or 0, and reaches the
 * record as such. Setters keep the objects they are given, so a list, set or map the caller
 * changes after the call is what build() passes on.
 */
package builder;

import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.InputPorts.InputPort;
import com.draratro.tvsideview.common.devicerecord.RegionCode;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a {@link DeviceRecord} from the values of the older per-index preference store
 * (DeviceRecordStore.loadDeviceRecords). Each setter takes one stored value; the comment on it
 * names the stored key it carries. build() makes the record with the values the record's
 * constructor takes and sets the rest on it.
 */
public class DeviceRecordBuilder {
    /**
     * Fixed at construction and passed first to the DeviceRecord constructor; no setter changes
     * it, so one builder always builds records for the same uuid.
     */
    private final String uuid;
    private String displayName;
    private ClientType clientType;
    private InputPort irConnectedInputPort;
    private String connectedIrDeviceUuid;
    private String productName;
    private List<InputPort> inputPorts;
    private String modelName;
    private String generation;
    private AreaCode area;
    private DeviceIcon iconInfo;
    private boolean connectedIrDeviceEnabled;
    private boolean demoDevice;
    private boolean notificationSupported;
    private boolean shareSupported;
    private boolean wolSupported;
    private boolean wifiEverUsed;
    /**
     * Written by both setRequiresAuth and setLocation; whichever runs last decides what build()
     * passes on.
     */
    private String wifiDirectMacAddress;
    private String macAddress;
    private boolean rdisSessionControl;
    private int legacyId;
    private RegistrationType registrationType;
    private DeviceType deviceType;
    private Map<SsdpServiceType, String> serviceUrls;
    private Set<TVSScalarService> scalarServices;
    private String subRemoteType;
    private String webServiceHelpUrl;
    private String webServiceHelpUserAgent;
    private boolean setChannelVisibilityAvailable;
    private boolean syncChannelVisibilityAvailable;
    private String dtvRemoteType;
    private String modelDescription;
    private boolean pvrControl;
    private boolean avVideoLiveTuner;
    private boolean avVideoAutoSync;
    private String telepathyDeviceId;
    private boolean telepathySupported;
    private boolean remotePlayRegistered;
    private long lastRemoteAccessExpireCheckDate;
    private int raRegisterPort;
    private String xsrsRecorderId;
    private String metaUxDeviceId;
    private String metaUxDeviceType;
    private Set<DtcpPlayer> players;
    private int recordingListDataVersion;
    private String deviceDescriptionUrl;
    private boolean registeredByIp;
    private String dialDescriptionPath;
    private Map<DeviceCapability, String> capabilities;
    private Set<String> destinations;
    private boolean transferAvailable;
    private Set<String> qualities;
    private String scalarSessionId;
    private Map<String, KeyData> keyMap;
    private int mainHddRemainSize;
    private int mainHddTotalSize;
    private int mainHddRecordableRemainSize;
    private boolean usbHddMounted;
    private int usbHddRemainSize;
    private int usbHddTotalSize;
    private int usbHddRecordableRemainSize;
    private long remoteAccessExpireDate;
    private String irDeviceManufacturerName;
    private RegionCode region;

    /**
     * The uuid is taken as given, with no check for null or empty; every other field keeps its
     * default until its setter runs.
     */
    public DeviceRecordBuilder(String uuid) {
        this.uuid = uuid;
    }

    /** deviceName: the alias shown for the device. */
    public DeviceRecordBuilder setDisplayName(String name) {
        // build() writes this one name to both the client alias and the server alias of the
        // record, so the two always match on a built record.
        displayName = name;
        return this;
    }

    /** remoteClientType */
    public DeviceRecordBuilder setClientType(ClientType type) {
        // clientType is one of the six values given to the DeviceRecord constructor rather than
        // set after it.
        clientType = type;
        return this;
    }

    /** mConnectIrDeviceInputTitle/Uri: the TV input the IR device is connected to. */
    public DeviceRecordBuilder setIcon(InputPort port) {
        // Kept as irConnectedInputPort, which build() hands to setIrConnectedInputPort; the
        // setter's name plays no part in where the value ends up.
        irConnectedInputPort = port;
        return this;
    }

    /** connectIrDeviceUuid */
    public DeviceRecordBuilder setManufacturer(String uuid) {
        connectedIrDeviceUuid = uuid;
        return this;
    }

    /** ddModelName: the model name of the device description. */
    public DeviceRecordBuilder setIpAddress(String name) {
        // Kept as productName and passed to setProductName, so the stored description model name
        // becomes the record's product name.
        productName = name;
        return this;
    }

    /** externalInputs* */
    public DeviceRecordBuilder setIcons(List<InputPort> ports) {
        // The list itself is kept, not a copy; changes the caller makes to it before build() show
        // in the record's input ports.
        inputPorts = ports;
        return this;
    }

    /** modelName */
    public DeviceRecordBuilder setEndpoint(String name) {
        modelName = name;
        return this;
    }

    /** generation */
    public DeviceRecordBuilder setGroupId(String value) {
        generation = value;
        return this;
    }

    /** area */
    public DeviceRecordBuilder setAreaCode(AreaCode code) {
        area = code;
        return this;
    }

    /** iconInfo* */
    public DeviceRecordBuilder setSourceInfo(DeviceIcon icon) {
        // The DeviceIcon is kept as iconInfo and passed to setIconInfo.
        iconInfo = icon;
        return this;
    }

    /** isConnectIrDeviceEnable */
    public DeviceRecordBuilder setDirty(boolean enabled) {
        connectedIrDeviceEnabled = enabled;
        return this;
    }

    /** isDemo */
    public DeviceRecordBuilder setActive(boolean demo) {
        // demoDevice goes into the DeviceRecord constructor, not a setter, alongside uuid,
        // players, clientType, serviceUrls and the IR manufacturer name.
        demoDevice = demo;
        return this;
    }

    /** isNotificationSupport */
    public DeviceRecordBuilder setSelected(boolean supported) {
        notificationSupported = supported;
        return this;
    }

    /** isShareSupport */
    public DeviceRecordBuilder setRemovable(boolean supported) {
        shareSupported = supported;
        return this;
    }

    /** isWolSupport */
    public DeviceRecordBuilder setPaired(boolean supported) {
        wolSupported = supported;
        return this;
    }

    /** isWifiUsed, with the Wi-Fi Direct MAC address it was used through. */
    public DeviceRecordBuilder setRequiresAuth(boolean wifiUsed, String wifiDirectMac) {
        // Sets wifiDirectMacAddress as well as the used flag; for example setRequiresAuth(true, A)
        // followed by setLocation(B) builds with B, and the reverse order builds with A.
        wifiEverUsed = wifiUsed;
        wifiDirectMacAddress = wifiDirectMac;
        return this;
    }

    /** macAddress */
    public DeviceRecordBuilder setPinCode(String mac) {
        macAddress = mac;
        return this;
    }

    /** wifiDirectMacAddress */
    public DeviceRecordBuilder setLocation(String wifiDirectMac) {
        // Overwrites whatever setRequiresAuth stored in the same field.
        wifiDirectMacAddress = wifiDirectMac;
        return this;
    }

    /** isRdisSessionControl */
    public DeviceRecordBuilder setSecure(boolean sessionControl) {
        rdisSessionControl = sessionControl;
        return this;
    }

    /** The index the record had in the store. */
    public DeviceRecordBuilder setPriority(int index) {
        // The index is stored as legacyId and later given to setLegacyId; an unset index is 0.
        legacyId = index;
        return this;
    }

    /** registrationMode */
    public DeviceRecordBuilder setRegistrationType(RegistrationType type) {
        registrationType = type;
        return this;
    }

    /** remoteType */
    public DeviceRecordBuilder setDeviceType(DeviceType type) {
        deviceType = type;
        return this;
    }

    /** serviceType*: UPnP service types and their UDNs. */
    public DeviceRecordBuilder setServiceUrls(Map<SsdpServiceType, String> urls) {
        // Like the other constructor arguments, serviceUrls reaches the record at construction; a
        // null map is passed to the constructor as null.
        serviceUrls = urls;
        return this;
    }

    /** scalarServiceId* */
    public DeviceRecordBuilder setScalarServices(Set<TVSScalarService> services) {
        scalarServices = services;
        return this;
    }

    /** subRemoteType */
    public DeviceRecordBuilder setMacAddress(String type) {
        // Kept as subRemoteType and passed to setSubRemoteType.
        subRemoteType = type;
        return this;
    }

    /** webServiceHelpUrl */
    public DeviceRecordBuilder setWifiSsid(String url) {
        // Kept as webServiceHelpUrl, the help URL that build() passes to setWebServiceHelpUrl.
        webServiceHelpUrl = url;
        return this;
    }

    /** webServiceHelpUserAgent */
    public DeviceRecordBuilder setUserAgent(String userAgent) {
        webServiceHelpUserAgent = userAgent;
        return this;
    }

    /** IsSetChannelVisibilitySettingsAvailable */
    public DeviceRecordBuilder setVisible(boolean available) {
        setChannelVisibilityAvailable = available;
        return this;
    }

    /** IsSyncChannelVisibilitySettingsAvailable */
    public DeviceRecordBuilder setHidden(boolean available) {
        syncChannelVisibilityAvailable = available;
        return this;
    }

    /** isTrackIDSupported: the record keeps no such flag, so the value is not carried over. */
    public DeviceRecordBuilder setOnline(boolean trackIdSupported) {
        // Nothing is stored: calling this or not leaves the built record the same.
        return this;
    }

    /** regionType: the remote type of the region. */
    public DeviceRecordBuilder setLabel(String type) {
        // Kept as dtvRemoteType, which build() assigns straight to the record's field rather than
        // through a setter.
        dtvRemoteType = type;
        return this;
    }

    /** ModelDescription */
    public DeviceRecordBuilder setModelName(String description) {
        modelDescription = description;
        return this;
    }

    /** isPvrControlSupported */
    public DeviceRecordBuilder setMuted(boolean supported) {
        pvrControl = supported;
        return this;
    }

    /** isAvVideoLiveTunerSupported */
    public DeviceRecordBuilder setSupported(boolean supported) {
        avVideoLiveTuner = supported;
        return this;
    }

    /** isAvVideoAutoSyncSupported */
    public DeviceRecordBuilder setPrimary(boolean supported) {
        avVideoAutoSync = supported;
        return this;
    }

    /** TelepathyDeviceId */
    public DeviceRecordBuilder setDescription(String id) {
        telepathyDeviceId = id;
        return this;
    }

    /** isTelepathySupported */
    public DeviceRecordBuilder setRecording(boolean supported) {
        telepathySupported = supported;
        return this;
    }

    /** isTelepathyRegistered: registered for remote play. */
    public DeviceRecordBuilder setAutoUpdate(boolean registered) {
        remotePlayRegistered = registered;
        return this;
    }

    /** LastRemoteAccessExpireCheckDate */
    public DeviceRecordBuilder setTimestamp(long date) {
        lastRemoteAccessExpireCheckDate = date;
        return this;
    }

    /** RaRegisterPort */
    public DeviceRecordBuilder setPort(int port) {
        raRegisterPort = port;
        return this;
    }

    /** XsrsSetupInfoRecorderID */
    public DeviceRecordBuilder setVersion(String recorderId) {
        // Kept as xsrsRecorderId and assigned straight to the record's xsrsSetupInfoRecorderId
        // field.
        xsrsRecorderId = recorderId;
        return this;
    }

    /** MetaUxPlatform_DeviceId */
    public DeviceRecordBuilder setVendorId(String id) {
        // The MetaUx device id is stored as metaUxDeviceId and passed to the record's setDeviceId.
        metaUxDeviceId = id;
        return this;
    }

    /** MetaUxPlatform_DeviceType */
    public DeviceRecordBuilder setServiceName(String type) {
        metaUxDeviceType = type;
        return this;
    }

    /** RARegisteredPlayers */
    public DeviceRecordBuilder setPlayers(Set<DtcpPlayer> registeredPlayers) {
        // players is a constructor argument of DeviceRecord; the set is kept as given.
        players = registeredPlayers;
        return this;
    }

    /** RecordingListDataVersion */
    public DeviceRecordBuilder setLevel(int version) {
        // Kept as recordingListDataVersion and passed to setRecordingListDataVersion; unset it is
        // 0.
        recordingListDataVersion = version;
        return this;
    }

    /** deviceDescriptionUrl */
    public DeviceRecordBuilder setContentUrl(String url) {
        deviceDescriptionUrl = url;
        return this;
    }

    /** isRegisteredByIP */
    public DeviceRecordBuilder setEnabledFlag(boolean byIp) {
        registeredByIp = byIp;
        return this;
    }

    /** dialDescriptionPath */
    public DeviceRecordBuilder setDefaultUrl(String path) {
        dialDescriptionPath = path;
        return this;
    }

    /** tpCapabilityMap* */
    public DeviceRecordBuilder setCapabilityValues(Map<DeviceCapability, String> values) {
        // Kept as capabilities and handed to setTelepathyDeviceCapabilityMap in build().
        capabilities = values;
        return this;
    }

    /** destinationSet */
    public DeviceRecordBuilder setFeatures(Set<String> destinationSet) {
        destinations = destinationSet;
        return this;
    }

    /** isTransferAvaialble */
    public DeviceRecordBuilder setGrouped(boolean available) {
        transferAvailable = available;
        return this;
    }

    /** qualitySet */
    public DeviceRecordBuilder setTags(Set<String> qualitySet) {
        qualities = qualitySet;
        return this;
    }

    /** scalarSessionId */
    public DeviceRecordBuilder setFirmwareVersion(String sessionId) {
        scalarSessionId = sessionId;
        return this;
    }

    /** remoteCommands* */
    public DeviceRecordBuilder setKeyMap(Map<String, KeyData> map) {
        keyMap = map;
        return this;
    }

    /** recDeviceInfoMainHddRemainSize */
    public DeviceRecordBuilder setRetryCount(int size) {
        // Sizes are plain ints, stored as read; no range check is made, and an unset size is 0 in
        // the record.
        mainHddRemainSize = size;
        return this;
    }

    /** recDeviceInfoMainHddTotalSize */
    public DeviceRecordBuilder setTimeout(int size) {
        mainHddTotalSize = size;
        return this;
    }

    /** recDeviceInfoMainHddRecordableRemainSize */
    public DeviceRecordBuilder setMainHddRecordableRemainSize(int size) {
        mainHddRecordableRemainSize = size;
        return this;
    }

    /** recDeviceInfoIsUsbHddMounted */
    public DeviceRecordBuilder setAutoConnect(boolean mounted) {
        // The mount flag is kept as usbHddMounted and passed to setRecIsUsbHddMounted; it is false
        // unless set.
        usbHddMounted = mounted;
        return this;
    }

    /** recDeviceInfoUsbHddRemainSize */
    public DeviceRecordBuilder setMaxSessions(int size) {
        usbHddRemainSize = size;
        return this;
    }

    /** recDeviceInfoUsbHddTotalSize */
    public DeviceRecordBuilder setMinSessions(int size) {
        usbHddTotalSize = size;
        return this;
    }

    /** recDeviceInfoUsbHddRecordableRemainSize */
    public DeviceRecordBuilder setBufferSize(int size) {
        usbHddRecordableRemainSize = size;
        return this;
    }

    /** recDeviceInfoRemoteAccessExpireDate */
    public DeviceRecordBuilder setDeadline(long date) {
        // An unset expire date stays 0, and build() passes 0 to
        // setRemoteAccessExpireDateTimeInMillis.
        remoteAccessExpireDate = date;
        return this;
    }

    /** irDeviceManufacturerName */
    public DeviceRecordBuilder setCategoryName(String name) {
        // The IR manufacturer name is the last of the constructor arguments.
        irDeviceManufacturerName = name;
        return this;
    }

    /** regionCode */
    public DeviceRecordBuilder setRegion(RegionCode code) {
        // The region code is assigned straight to record.region, the last value build() applies.
        region = code;
        return this;
    }

    /**
     * Each call makes a new record from the current fields without resetting them, so a second
     * call gives another record with the same values, sharing any list, set or map objects with
     * the first.
     */
    public DeviceRecord build() {
        // The constructor takes uuid, the demo flag, players, clientType, serviceUrls and the IR
        // manufacturer name; every other value is applied to the new record after it is made.
        DeviceRecord record = new DeviceRecord(uuid, demoDevice, players, clientType, serviceUrls, irDeviceManufacturerName);
        record.setClientAliasName(displayName);
        // The same displayName serves as the server alias too; a null name leaves both null.
        record.setServerAliasName(displayName);
        record.setIrConnectedInputPort(irConnectedInputPort);
        record.setConnectedIrDeviceUuid(connectedIrDeviceUuid);
        record.setProductName(productName);
        record.setInputPorts(inputPorts);
        record.setModelName(modelName);
        // generation and area are assigned straight to record fields, as are wifiDirectMacAddress,
        // isRdisSessionControl, dtvRemoteType, xsrsSetupInfoRecorderId, deviceDescriptionUrl and
        // region below.
        record.generation = generation;
        record.area = area;
        record.setIconInfo(iconInfo);
        record.setConnectedIrDeviceEnabled(connectedIrDeviceEnabled);
        record.setNotificationSupported(notificationSupported);
        record.setShareSupported(shareSupported);
        record.setWolSupported(wolSupported);
        record.setWifiEverUsed(wifiEverUsed);
        // Whichever of setRequiresAuth or setLocation ran last supplied this value.
        record.wifiDirectMacAddress = wifiDirectMacAddress;
        record.setMacAddress(macAddress);
        record.isRdisSessionControl = rdisSessionControl;
        record.setLegacyId(legacyId);
        record.setRegistrationType(registrationType);
        record.setDeviceType(deviceType);
        // scalarServices, the set from setScalarServices, reaches the record as its scalar service
        // list.
        record.setScalarServiceList(scalarServices);
        record.setSubRemoteType(subRemoteType);
        record.setWebServiceHelpUrl(webServiceHelpUrl);
        record.setWebServiceHelpUserAgent(webServiceHelpUserAgent);
        record.setSetChannelVisibilitySettingsAvailable(setChannelVisibilityAvailable);
        record.setSyncChannelVisibilitySettingsAvailable(syncChannelVisibilityAvailable);
        record.dtvRemoteType = dtvRemoteType;
        record.setModelDescription(modelDescription);
        record.setPvrControl(pvrControl);
        record.setAvVideoLiveTuner(avVideoLiveTuner);
        record.setAvVideoAutoSync(avVideoAutoSync);
        record.setTelepathyDeviceId(telepathyDeviceId);
        record.setTelepathySupported(telepathySupported);
        record.setRemotePlayRegistered(remotePlayRegistered);
        record.setLastRemoteAccessExpireCheckDate(lastRemoteAccessExpireCheckDate);
        record.setRaRegisterPort(raRegisterPort);
        record.xsrsSetupInfoRecorderId = xsrsRecorderId;
        // metaUxDeviceId becomes the record's device id through setDeviceId.
        record.setDeviceId(metaUxDeviceId);
        record.setMetaUxDeviceType(metaUxDeviceType);
        record.setRecordingListDataVersion(recordingListDataVersion);
        record.deviceDescriptionUrl = deviceDescriptionUrl;
        record.setRegisteredByIp(registeredByIp);
        record.setDialDescriptionPath(dialDescriptionPath);
        record.setTelepathyDeviceCapabilityMap(capabilities);
        // destinations and qualities are the string sets from setFeatures and setTags.
        record.setDestinationSet(destinations);
        record.setTransferAvailable(transferAvailable);
        record.setQualitySet(qualities);
        record.setScalarSessionId(scalarSessionId);
        // The key map from setKeyMap is passed as setKeyDataMap.
        record.setKeyDataMap(keyMap);
        record.setRecMainHddRemainSize(mainHddRemainSize);
        record.setRecMainHddTotalSize(mainHddTotalSize);
        record.setRecMainHddRecordableRemainSize(mainHddRecordableRemainSize);
        // The USB values below are applied even when usbHddMounted is false; the builder does not
        // tie them to the mount flag.
        record.setRecIsUsbHddMounted(usbHddMounted);
        record.setRecUsbHddRemainSize(usbHddRemainSize);
        record.setRecUsbHddTotalSize(usbHddTotalSize);
        record.setRecUsbHddRecordableRemainSize(usbHddRecordableRemainSize);
        record.setRemoteAccessExpireDateTimeInMillis(remoteAccessExpireDate);
        record.region = region;
        // The builder keeps its fields after build(), so it can be changed and built again.
        return record;
    }
}
