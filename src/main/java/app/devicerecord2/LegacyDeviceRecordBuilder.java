/*
 * Gives one fluent setter per record field, 64 in all, so a caller can fill a record field by
 * field in any order. Each setter stores its argument, passes a fixed index to addRequired and
 * returns what addRequired gives back, cast to this class. The indices run from 0 to 63 with no
 * repeats, and getRequiredCount answers FLAG_COUNT, which equals that count. Only setRegistered
 * changes its input before storing it. Collection and map arguments are kept by reference, not
 * copied.
 */
package app.devicerecord2;

import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.InputPorts.InputPort;

import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class LegacyDeviceRecordBuilder extends DeviceRecordBuilder {

    /**
     * Equals the number of distinct indices the setters pass, 0 through 63. A new setter needs an
     * unused index, with this value raised along with it.
     */
    public static final int FLAG_COUNT = 64;

    /**
     * The logical ID goes to the base constructor; unlike the IR and demo builders, this
     * constructor presets no client or device type.
     */
    public LegacyDeviceRecordBuilder(String logicalId) {
        super(logicalId);
    }

    public LegacyDeviceRecordBuilder setClientType(ClientType clientType) {
        this.clientType = clientType;
        return addRequired(5);
    }

    /**
     * The paired flag is independent of pairingCode; this setter does not look at the code.
     */
    public LegacyDeviceRecordBuilder setPaired(boolean paired) {
        this.paired = paired;
        return addRequired(11);
    }

    public LegacyDeviceRecordBuilder setManufacturer(String string) {
        manufacturer = string;
        return addRequired(3);
    }

    public LegacyDeviceRecordBuilder setModelName(String modelName) {
        this.modelName = modelName;
        return addRequired(2);
    }

    public LegacyDeviceRecordBuilder setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return addRequired(4);
    }

    public LegacyDeviceRecordBuilder setIconInfo(DeviceIcon deviceIcon) {
        iconInfo = deviceIcon;
        return addRequired(16);
    }

    public LegacyDeviceRecordBuilder setSecure(boolean secure) {
        this.isSecure = secure;
        return addRequired(12);
    }

    public LegacyDeviceRecordBuilder setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return addRequired(6);
    }

    public LegacyDeviceRecordBuilder setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return addRequired(8);
    }

    public LegacyDeviceRecordBuilder setDtvRemote(boolean dtvRemote) {
        this.dtvRemote = dtvRemote;
        return addRequired(10);
    }

    public LegacyDeviceRecordBuilder setWolEnabled(boolean wolEnabled) {
        this.wolEnabled = wolEnabled;
        return addRequired(15);
    }

    public LegacyDeviceRecordBuilder setHasDlna(boolean hasDlna) {
        this.hasDlna = hasDlna;
        return addRequired(18);
    }

    public LegacyDeviceRecordBuilder setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return addRequired(13);
    }

    public LegacyDeviceRecordBuilder setVisible(boolean visible) {
        this.visible = visible;
        return addRequired(9);
    }

    public LegacyDeviceRecordBuilder setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return addRequired(14);
    }

    public LegacyDeviceRecordBuilder setRegistrationType(RegistrationType flag) {
        registrationType = flag;
        return addRequired(23);
    }

    /**
     * Examples: (false, "1234") stores false; (false, "") and (false, null) store true; (true,
     * anything) stores true. The assignment comes first so that the pin check can only raise the
     * flag.
     */
    public LegacyDeviceRecordBuilder setRegistered(boolean registered, String pinCode) {
        this.registered = registered;
        // an empty code always counts as registered
        if (TextUtils.isEmpty(pinCode)) {
            this.registered = true;
        }
        return addRequired(24);
    }

    public LegacyDeviceRecordBuilder setPending(boolean pending) {
        this.pending = pending;
        return addRequired(26);
    }

    /**
     * The timestamp is stored as given; no unit conversion or check is applied.
     */
    public LegacyDeviceRecordBuilder setLastSeenTime(long timestamp) {
        lastSeenTime = timestamp;
        return addRequired(37);
    }

    public LegacyDeviceRecordBuilder setRecording(boolean recording) {
        this.recording = recording;
        return addRequired(35);
    }

    /**
     * hidden and visible are separate fields with separate indices (28 and 9); setting one leaves
     * the other unchanged.
     */
    public LegacyDeviceRecordBuilder setHidden(boolean hidden) {
        this.hidden = hidden;
        return addRequired(28);
    }

    public LegacyDeviceRecordBuilder setAccessible(boolean accessible) {
        this.accessible = accessible;
        return addRequired(27);
    }

    public LegacyDeviceRecordBuilder setSendKeepAlive(boolean sendKeepAlive) {
        this.sendKeepAlive = sendKeepAlive;
        return addRequired(31);
    }

    public LegacyDeviceRecordBuilder setDescription(String string) {
        description = string;
        return addRequired(19);
    }

    /**
     * Writes the udn field directly; the logical ID passed to the constructor does not go through
     * this setter.
     */
    public LegacyDeviceRecordBuilder setUdn(String udn) {
        this.udn = udn;
        return addRequired(25);
    }

    public LegacyDeviceRecordBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return addRequired(34);
    }

    public LegacyDeviceRecordBuilder setNetworkStandby(boolean networkStandby) {
        this.networkStandby = networkStandby;
        return addRequired(32);
    }

    public LegacyDeviceRecordBuilder setModelCode(String modelCode) {
        this.modelCode = modelCode;
        return addRequired(29);
    }

    public LegacyDeviceRecordBuilder setPairingCode(String pairingCode) {
        this.pairingCode = pairingCode;
        return addRequired(30);
    }

    /**
     * Stores a single InputPort in settings; the list form goes through setSettingsList under its
     * own index.
     */
    public LegacyDeviceRecordBuilder setSettings(InputPort icon) {
        settings = icon;
        return addRequired(20);
    }

    public LegacyDeviceRecordBuilder setSettingsList(List<InputPort> icons) {
        settingsList = icons;
        return addRequired(21);
    }

    /**
     * The caller's map itself is kept, so changes the caller makes afterwards show through the
     * builder.
     */
    public LegacyDeviceRecordBuilder setServiceUrls(Map<SsdpServiceType, String> serviceUrls) {
        this.serviceUrls = serviceUrls;
        return addRequired(17);
    }

    public LegacyDeviceRecordBuilder setNickname(String nickname) {
        this.nickname = nickname;
        return addRequired(39);
    }

    /**
     * A null set is stored as null; nothing here substitutes an empty set.
     */
    public LegacyDeviceRecordBuilder setTags(Set<String> tags) {
        this.tags = tags;
        return addRequired(52);
    }

    /**
     * This is the same sourceName field that IrDeviceRecordBuilder fills from its category
     * argument.
     */
    public LegacyDeviceRecordBuilder setSourceName(String name) {
        this.sourceName = name;
        return addRequired(53);
    }

    public LegacyDeviceRecordBuilder setSupportedProtocols(Set<String> supportedProtocols) {
        this.supportedProtocols = supportedProtocols;
        return addRequired(50);
    }

    public LegacyDeviceRecordBuilder setReady(boolean ready) {
        this.ready = ready;
        return addRequired(33);
    }

    public LegacyDeviceRecordBuilder setAvailable(boolean available) {
        this.available = available;
        return addRequired(47);
    }

    public LegacyDeviceRecordBuilder setActive(boolean active) {
        this.active = active;
        return addRequired(51);
    }

    public LegacyDeviceRecordBuilder setCapabilities(
            Map<DeviceCapability, String> capabilities) {
        this.capabilities = capabilities;
        return addRequired(49);
    }

    public LegacyDeviceRecordBuilder setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return addRequired(46);
    }

    /**
     * Stored unchecked, so negative counts pass through unchanged.
     */
    public LegacyDeviceRecordBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return addRequired(38);
    }

    public LegacyDeviceRecordBuilder setRegionCode(RegionCode regionCode) {
        this.regionCode = regionCode;
        return addRequired(43);
    }

    public LegacyDeviceRecordBuilder setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
        return addRequired(42);
    }

    public LegacyDeviceRecordBuilder setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
        return addRequired(40);
    }

    public LegacyDeviceRecordBuilder setPort(int port) {
        this.port = port;
        return addRequired(45);
    }

    public LegacyDeviceRecordBuilder setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return addRequired(41);
    }

    /**
     * connectionId takes index 0. setFriendlyName and setModelName take 1 and 2, though they sit
     * far apart in this class.
     */
    public LegacyDeviceRecordBuilder setConnectionId(int connectionId) {
        this.connectionId = connectionId;
        return addRequired(0);
    }

    public LegacyDeviceRecordBuilder setScalarServices(Set<TVSScalarService> services) {
        this.scalarServices = services;
        return addRequired(22);
    }

    public LegacyDeviceRecordBuilder setDtcpPlayers(Set<DtcpPlayer> players) {
        this.dtcpPlayers = players;
        return addRequired(44);
    }

    /**
     * The only way this builder sets deviceType, under index 7.
     */
    public LegacyDeviceRecordBuilder setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        return addRequired(7);
    }

    public LegacyDeviceRecordBuilder setDirty(boolean dirty) {
        this.dirty = dirty;
        return addRequired(36);
    }

    public LegacyDeviceRecordBuilder setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
        return addRequired(48);
    }

    /**
     * createdTime takes the highest index, 63, the last slot counted by FLAG_COUNT.
     */
    public LegacyDeviceRecordBuilder setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
        return addRequired(63);
    }

    public LegacyDeviceRecordBuilder setFriendlyName(String name) {
        this.friendlyName = name;
        return addRequired(1);
    }

    public LegacyDeviceRecordBuilder setLastChannel(int lastChannel) {
        this.lastChannel = lastChannel;
        return addRequired(56);
    }

    public LegacyDeviceRecordBuilder setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return addRequired(57);
    }

    public LegacyDeviceRecordBuilder setInputCount(int inputCount) {
        this.inputCount = inputCount;
        return addRequired(58);
    }

    public LegacyDeviceRecordBuilder setVolumeStep(int mVolumeStep) {
        this.volumeStep = mVolumeStep;
        return addRequired(60);
    }

    /**
     * Min, max and step are stored independently with no range check, so the caller keeps them
     * consistent.
     */
    public LegacyDeviceRecordBuilder setMinVolume(int minVolume) {
        this.minVolume = minVolume;
        return addRequired(61);
    }

    public LegacyDeviceRecordBuilder setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
        return addRequired(62);
    }

    public LegacyDeviceRecordBuilder setMuted(boolean muted) {
        this.muted = muted;
        return addRequired(59);
    }

    public LegacyDeviceRecordBuilder setKeyDataMap(Map<String, KeyData> keyMap) {
        this.keyDataMap = keyMap;
        return addRequired(55);
    }

    public LegacyDeviceRecordBuilder setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return addRequired(54);
    }

    /**
     * Reads FLAG_COUNT, so the count follows that constant.
     */
    @Override
    public int getRequiredCount() {
        return FLAG_COUNT;
    }

    /**
     * Casts the base result so each setter can return this type in one expression.
     */
    @Override
    public LegacyDeviceRecordBuilder addRequired(int i) {
        return (LegacyDeviceRecordBuilder) super.addRequired(i);
    }
}
