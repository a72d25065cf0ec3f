/*
 * Collects a device's attributes in public, mutable fields with defaults, then build() hands the
 * builder itself to the DeviceRecord constructor. Subclasses say how many required properties
 * exist through getRequiredCount(), and callers record each required property they set by passing
 * an id to addRequired(). build() only creates a record when the number of distinct recorded ids
 * equals that count, so every required property must be registered before build() is called.
 */
package com.draratro.tvsideview.common.devicerecord;

import androidx.annotation.Nullable;

import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link DeviceRecord} ビルダー。
 * <br>
 * {@link #build()} の前に、{@link #getRequiredCount()} 個の必須プロパティが設定されていなければならない。
 */
public abstract class DeviceRecordBuilder {

    /**
     * 設定済みの必須プロパティを識別するための集合。
     * <p>
     * これはスレッドセーフではない。
     */
    public final Set<Integer> requiredBuilderMethods;

    /**
     * Set only from the constructor argument and has no default of its own, so it holds whatever
     * was passed, null included.
     */
    public String name;
    /**
     * Starts at -1 rather than 0, as port, createdTime, updatedTime and expiryTime also do.
     */
    public int connectionId = -1;
    public String friendlyName = "";
    public String modelName = "";
    public String manufacturer = "";
    public String serialNumber = "";
    public String macAddress = "";
    public AreaCode areaCode = AreaCode.UNDEFINED;
    public RegionCode regionCode = RegionCode.UNDEFINED;
    public boolean dtvRemote = false;
    public DeviceType deviceType = DeviceType.UNDEFINED;
    public String ipAddress = "";
    public String location = "";
    public DeviceConnectionInfo primaryConnection = null;
    public String serviceName = "";
    public boolean wolEnabled = false;
    public boolean hasDlna = false;
    public boolean isSecure = false;
    public boolean visible = true;
    public boolean hidden = false;
    public DeviceIcon iconInfo = new DeviceIcon();
    public String thumbnailUrl = "";
    public String iconUrl = "";
    public boolean registered = false;
    public boolean recording = false;
    public String nickname = "";
    public Map<SsdpServiceType, String> serviceUrls = new HashMap<>();
    public Set<TVSScalarService> scalarServices = new HashSet<>();
    public String sourceName = "";
    public boolean paired = false;
    public String pairingCode = "";
    public InputPorts.InputPort settings = new InputPorts.InputPort();
    public List<InputPorts.InputPort> settingsList = new ArrayList<>();
    public RegistrationType registrationType = RegistrationType.NOT_SUPPORTED;
    public ClientType clientType = ClientType.UNKNOWN;
    public boolean sendKeepAlive = false;
    public boolean accessible = false;
    /**
     * Has no default, unlike most String fields here that start as "", so it stays null until
     * assigned.
     */
    public String uuid;
    public String description = "";
    public boolean networkStandby = false;
    public boolean lockable = false;
    public boolean audioOnly = false;
    public String ssid = "";
    public boolean remoteEnabled = false;
    /**
     * Starts as null, unlike the enum fields above that start at an UNDEFINED or UNKNOWN constant.
     */
    public ConnectionType connectionType = null;
    public long lastSeenTime = 0;
    public int port = -1;
    public String proxyUrl = "";
    public String modelCode = "";
    public String firmwareVersion = "";
    public String languageCode = "";
    public Set<DtcpPlayer> dtcpPlayers = new HashSet<>();
    public int retryCount = 0;
    public boolean dirty = false;
    public String countryCode = "";
    public String deviceCategory = "";
    public Map<DeviceCapability, String> capabilities = new HashMap<>();
    public Set<String> supportedProtocols = new HashSet<>();
    public boolean ready = false;
    public Set<String> tags = new HashSet<>();
    public String extraInfo = "";
    public Map<String, KeyData> keyDataMap = new HashMap<>();
    public int maxVolume = 0;
    public int minVolume = 0;
    public int volumeStep = 0;
    public boolean muted = false;
    public int inputCount = 0;
    public int channelCount = 0;
    public int lastChannel = 0;
    public long createdTime = -1;
    public long updatedTime = -1;
    public boolean legacyDevice = false;
    public boolean pending = false;
    /**
     * Starts as null rather than an empty array.
     */
    public byte[] certificate = null;
    public boolean verified = false;
    public boolean blocked = false;
    public String subtitle = "";
    public String caption = "";
    public boolean enabled = true;
    /**
     * Boxed and nullable, so null can stand apart from any numeric order.
     */
    @Nullable
    public Integer sortOrder = null;
    public boolean favorite = false;
    public long expiryTime = -1;
    public String notes = "";
    public MigrationFlag migrationFlag = MigrationFlag.DONE;

    public DeviceRecordBuilder(String name) {
        this.name = name;
        // Each builder gets its own set, so registrations never carry over between builders.
        requiredBuilderMethods = new HashSet<>();
    }

    public DeviceRecord build() {
        // Counts distinct ids, and the check is inequality. With a required count of 3, calls
        // addRequired(1), addRequired(1), addRequired(2) leave size 2 and throw "2/3". Registering
        // 4 distinct ids against 3 also throws.
        if (requiredBuilderMethods.size() != getRequiredCount()) {
            throw new IllegalStateException(
                    "Lack of required builder method: " + requiredBuilderMethods.size() + "/" + getRequiredCount());
        }

        // The record is built from this builder's fields as they are at this moment.
        return new DeviceRecord(this);
    }

    /**
     * Each subclass sets the exact number of distinct required ids that build() demands.
     */
    public abstract int getRequiredCount();

    /**
     * Returns this so calls can be chained. A repeated id changes nothing, because the set keeps
     * one copy.
     */
    public DeviceRecordBuilder addRequired(int method) {
        requiredBuilderMethods.add(method);
        return this;
    }
}
