/*
 * Keeps track of TVs and recorders found on the local network and through remote access, and tells
 * listeners when a registered or unknown device comes or goes. UPnP announcements reach
 * upnpListener, are parsed into a DeviceConnectionInfo by parseDeviceDescription and parseXmlInto,
 * and then either update a registered record through registerRecord or are sorted by protocol
 * support into a new unknown record through classifyAndAddDevice. Remote-access events arrive as
 * local broadcasts on intentReceiver and fill udeviceInfos, virtualDmses and virtualServerInfos.
 * onDeviceFound and onDeviceLost use the last two to tie proxied devices to registered XSRS or
 * SCALAR records. init must run before setActive, which starts or stops observation and resets
 * these maps; startDiscovery and retryDiscovery drive the remote discovery passes. Every change of
 * state goes through notifyStateChanged, which calls the listeners and sends a local broadcast.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.ClientType.ClientProtocol;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.devicerecord.TelepathyType;
import com.draratro.tvsideview.common.network.AddressType;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.common.network.IPv4AddressUtils;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapabilitySet;
import com.draratro.tvsideview.common.remoteaccess.DeviceManager;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.FcmNotifier;
import com.draratro.tvsideview.common.remoteaccess.RemoteDeviceDiscovery;
import com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient;
import com.draratro.tvsideview.common.remoteaccess.Protocol;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.remoteaccess.UDeviceInfo;
import com.draratro.tvsideview.common.remoteaccess.VirtualDMS;
import com.draratro.tvsideview.common.remoteaccess.WebAPIVirtualServerInfo;
import com.draratro.tvsideview.common.remoteaccess.WebAPIVirtualServiceInfo;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.TVSScalarService;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.unr.cers.ActionType;
import com.draratro.tvsideview.common.util.DeviceTypes;
import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XMLTagItem.IllegalXmlException;
import com.draratro.tvsideview.common.util.XmlTagParser;
import com.draratro.tvsideview.wearcommon.WearCommon;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import app.device.ProductInfo;
import app.devicerecord2.ConnectionDeviceRecordBuilder;
import peltefen.UpnpServiceStarter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DeviceDetectionAssistant {

    public static final String TAG = DeviceDetectionAssistant.class.getSimpleName();

    /**
     * Called by notifyStateChanged for registered-device events with only the device UDN.
     */
    public interface DeviceListener {
        void onRegisteredDeviceLost(String udn);

        void onRegisteredDeviceFound(String udn);
    }

    /**
     * Found receives the bare record built by createRecord; lost receives only the UDN, because
     * the record has already left deviceRecords by then.
     */
    public interface UnknownDeviceListener {
        void onUnknownDeviceLost(String udn);

        void onUnknownDeviceFound(DeviceRecord bareRecord);
    }

    /**
     * isOnline picks the discovered or lost broadcast action in notifyStateChanged; isRegistered
     * is copied into the BareDeviceInfo extra of that broadcast.
     */
    public enum DeviceStateChangedEvent {
        DISCOVERED_REGISTERED_DEVICE(true, true),
        LOST_REGISTERED_DEVICE(false, true),
        DISCOVERED_UNKNOWN_DEVICE(true, false),
        LOST_UNKNOWN_DEVICE(false, false);

        private final boolean isOnline;
        private final boolean isRegistered;

        DeviceStateChangedEvent(boolean isOnline, boolean isRegistered) {
            this.isOnline = isOnline;
            this.isRegistered = isRegistered;
        }
    }

    public interface RegistrationListener {
        void onRecordChanged(DeviceRecord record);
    }

    public interface ConnectStatusCallback {
        void onStarted();

        void onCanceled();

        void onSuccess();
    }

    /**
     * Called by sendDialIfNeeded with the registered record's UUID as client and the newly seen
     * device's UUID as server.
     */
    public interface DialRequestHandler {
        void sendDialRequest(String clientUdn, String serverUdn, SsdpServiceType serviceType);
    }

    /**
     * The one outstanding startConnect request; its address is compared for string equality with
     * DeviceIdentity.getAddress in onPendingConnect.
     */
    public static class PendingConnection {

        public final String address;
        public final ConnectionCallback callback;

        public PendingConnection(final String address, final ConnectionCallback callback) {
            super();
            this.address = address;
            this.callback = callback;
        }

        public String getAddress() {
            return address;
        }

        public ConnectionCallback getCallback() {
            return callback;
        }

    }

    /**
     * Each path that delivers a result clears pendingConnection before calling back, so one
     * request gets at most one of these calls; onConnected also answers a request refused because
     * another is still pending.
     */
    public interface ConnectionCallback {
        void onConnected();

        void onRecordFound(DeviceRecord record);

        void onNotFound();

        void onCanceled();
    }

    public interface StartListener {
        void onStart();

        void onError();
    }

    /**
     * Reports only the first result of a discovery pass: notifyOnResult turns false after the
     * first success or error, so later results are ignored. The no-argument form, used for retry
     * passes, reports nothing.
     */
    public static class DiscoveryStarter implements RemoteDeviceDiscovery.SuccessCallback {
        public final StartListener listener;
        public boolean notifyOnResult;

        public DiscoveryStarter(StartListener listener) {
            this.listener = listener;
            notifyOnResult = true;
        }

        public DiscoveryStarter() {
            this.listener = null;
            notifyOnResult = false;
        }

        @Override
        public void onSuccess() {
            if (notifyOnResult) {
                notifyOnResult = false;
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onError2(final RAError e) {
            if (notifyOnResult) {
                notifyOnResult = false;
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * VERSION_1_0 is compared with both the X_UNR_Version and the X_ScalarWebAPI_Version texts;
     * the prefixes are matched against ProductInfo.interfaceVersion.
     */
    public static final String VERSION_1_0 = "1.0";
    public static final String VERSION_1_2 = "1.2";
    public static final String VERSION_1_3 = "1.3";
    public static final String TV_TYPE = "tv";
    public static final String VERSION_PREFIX_1 = "1.";
    public static final String VERSION_PREFIX_2 = "2.";
    public static final String VERSION_PREFIX_3 = "3.";
    public static final String VERSION_PREFIX_4 = "4.";
    public static final String VERSION_PREFIX_5 = "5.";
    public static final String VERSION_PREFIX_6 = "6.";

    public static final String FMP_X7_MODEL = "FMP-X7";
    public static final String NASNE_MODEL = "nasne";
    public static final String NSX_PREFIX = "NSX-";
    public static final String NSZ_PREFIX = "NSZ-";

    /**
     * Connect and read timeouts for the HTTP GET of the action list in fetchRegistrationType.
     */
    public static final int READ_TIMEOUT_MS = 10000;
    public static final int CONNECT_TIMEOUT_MS = 4000;

    public static final int RETRY_LIMIT = 5;
    /**
     * retryDiscovery ends discovery once this many passes have finished.
     */
    public static final int MAX_PASSES = 36;

    /**
     * When no ProductInfo is available, shouldUseScalar needs a device to list all four of these
     * services.
     */
    public static final Set<String> REQUIRED_SCALAR_SERVICES = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;

        {
            this.add(TVSScalarService.AccessControl.getValue());
            this.add(TVSScalarService.Browser.getValue());
            this.add(TVSScalarService.System.getValue());
            this.add(TVSScalarService.AvContent.getValue());
        }
    });

    /**
     * Called by onDeviceRecordRegistered; while it is non-empty that method never stops discovery.
     * Emptied by init.
     */
    public Set<RegistrationListener> registrationListeners = new HashSet<>();

    public UpnpServiceStarter storage;
    /**
     * primaryListener is set through setDeviceListener and secondaryListener through the
     * constructor; both are called before the entries in listeners.
     */
    public DeviceListener primaryListener;
    public DeviceListener secondaryListener;
    /**
     * Copy-on-write lists let a listener add or remove itself while a notification loop is
     * iterating over them.
     */
    public List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    public DiscoveryCore discoveryCore;
    public RemoteClientManager remoteClientManager;
    public UpnpObserver upnpObserver;
    public ObservationController observationController;
    public List<UnknownDeviceListener> unknownDeviceListeners = new CopyOnWriteArrayList<>();
    public Handler handler;
    public Context context;
    /**
     * True from startDiscovery until stopDiscovery runs or retryDiscovery reaches MAX_PASSES;
     * retryCount counts the passes finished since the last start.
     */
    public boolean discoveryActive;
    public int retryCount;
    public DialRequestHandler dialHandler;
    public PendingConnection pendingConnection;
    /**
     * Records currently seen on the network, both registered and unknown, keyed by UUID;
     * isRegistered and isPowerOn only test for presence here.
     */
    public final Map<String, DeviceRecord> deviceRecords = new ConcurrentHashMap<>();
    /**
     * UDNs reported by onDeviceFailed; only the keys are read, by clearAllDevices.
     */
    public final Map<String, Boolean> pendingDevices = new ConcurrentHashMap<>();
    /**
     * Keyed by the DLNA UDN from the capability set in registerUDevice, so the key matches
     * deviceRecords.
     */
    public final Map<String, UDeviceInfo> udeviceInfos = new ConcurrentHashMap<>();
    /**
     * virtualDmses is keyed by the virtual DMS UDN and virtualServerInfos by the virtual server
     * UUID, which are the UDNs that UPnP reports for proxied devices.
     */
    public final Map<String, VirtualDMS> virtualDmses = new ConcurrentHashMap<>();
    public final Map<String, WebAPIVirtualServerInfo> virtualServerInfos = new ConcurrentHashMap<>();
    /**
     * Remote devices whose info request failed; each retryDiscovery pass drains the queue and asks
     * again.
     */
    public final LinkedList<UDeviceInfo> pendingUDeviceQueue = new LinkedList<>();

    /**
     * Registered on the local broadcast manager by setActive(true) and removed by
     * setActive(false).
     */
    public static final IntentFilter INTENT_FILTER = new IntentFilter() {
        {
            addAction("com.draratro.tvsideview.remoteaccess.OnDiscovered");
            addAction("com.draratro.tvsideview.remoteaccess.OnRemoved");
            addAction("com.draratro.tvsideview.remoteaccess.OnFinished");
            addAction("com.draratro.tvsideview.remoteaccess.OnUpdated");
            addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated");
            addAction("com.draratro.tvsideview.remoteaccess.WebAPIProxy.GetVirtualServerInfo");
        }
    };

    public final UpnpObserver.DeviceListener upnpListener = new UpnpObserver.DeviceListener() {

        @Override
        public void onDeviceLost(String udn) {
            // Any record is dropped first, so its absence below means the UDN was either a proxy
            // endpoint or never recorded.
            DeviceRecord removedRecord = deviceRecords.remove(udn);

            // The UDN may be a virtual DMS or a virtual server: find the registered XSRS or SCALAR
            // record whose proxy URL equals it, clear that proxy link and drop the record from the
            // detected set.
            if (removedRecord == null) {
                if (virtualDmses.containsKey(udn)) {
                    virtualDmses.remove(udn);

                    List<DeviceRecord> xsrsRecords = remoteClientManager.getRecordsByProtocol(ClientProtocol.XSRS);
                    for (DeviceRecord xsrsRecord : xsrsRecords) {
                        String xsrsPlayerUrl = DeviceRecordUtils.getProxyUrl(xsrsRecord, TelepathyType.DlnaProxy);
                        if (udn.equals(xsrsPlayerUrl)) {
                            xsrsRecord.setTelepathyConnectionInfo(TelepathyType.DlnaProxy, null);
                            deviceRecords.remove(xsrsRecord.getUuid());
                            removedRecord = xsrsRecord;
                            break;
                        }
                    }
                }
                if (virtualServerInfos.containsKey(udn)) {
                    virtualServerInfos.remove(udn);

                    List<DeviceRecord> scalarRecords = remoteClientManager.getRecordsByProtocol(ClientProtocol.SCALAR);
                    for (DeviceRecord scalarRecord : scalarRecords) {
                        String scalarPlayerUrl = DeviceRecordUtils.getProxyUrl(scalarRecord, TelepathyType.WebAPIProxy);
                        if (udn.equals(scalarPlayerUrl)) {
                            scalarRecord.setTelepathyConnectionInfo(TelepathyType.WebAPIProxy, null);
                            deviceRecords.remove(scalarRecord.getUuid());
                            removedRecord = scalarRecord;
                            break;
                        }
                    }
                }
                // The UDN matched neither a record nor a proxy, so no listener is told.
                if (removedRecord == null) {
                    return;
                }
                notifyStateChanged(removedRecord.getUuid(), null, DeviceStateChangedEvent.LOST_REGISTERED_DEVICE);
            } else {
                // For a registered device, a WebAPI proxy entry under the same UDN is also
                // unlinked.
                if (remoteClientManager.isRegistered(udn)) {
                    if (virtualServerInfos.containsKey(udn)) {
                        virtualServerInfos.remove(udn);
                        removedRecord.setTelepathyConnectionInfo(TelepathyType.WebAPIProxy, null);
                        deviceRecords.remove(removedRecord.getUuid());
                    }
                    Map<SsdpServiceType, String> serviceTypes = removedRecord.getSubServiceTypes();
                    if (serviceTypes != null) {
                        for (Entry<SsdpServiceType, String> service : serviceTypes.entrySet()) {
                            // A DIAL sub-service entry holds the UUID of a linked device; it is
                            // forgotten in both discoveryCore and upnpObserver along with its
                            // parent.
                            if (service.getKey() == SsdpServiceType.DIAL) {
                                String xsrsUuid = service.getValue();
                                discoveryCore.removeDevice(xsrsUuid);
                                upnpObserver.forgetDevice(xsrsUuid);
                            }
                        }
                    }

                    notifyStateChanged(udn, null, DeviceStateChangedEvent.LOST_REGISTERED_DEVICE);
                } else {
                    notifyStateChanged(udn, null, DeviceStateChangedEvent.LOST_UNKNOWN_DEVICE);
                }
            }

            // Once no detected device remains, recorder pairing stops; the singleton is given a
            // context first if it has none.
            if (deviceRecords.size() == 0) {
                if (!RecorderSupportManager.getInstance().hasContext()) {
                    RecorderSupportManager.getInstance().initialize(context);
                }
                RecorderSupportManager.getInstance().stopPairing();
            }
        }

        @Override
        public void onDeviceFailed(String udn) {
            pendingDevices.put(udn, true);
        }

        @Override
        public void onDeviceFound(final DeviceIdentity deviceIdentity) {
            // A null result means the description could not be parsed or its action list could not
            // be fetched; a startConnect waiting on this address is still answered.
            DeviceConnectionInfo deviceInfo = parseDeviceDescription(deviceIdentity);
            if (deviceInfo == null) {
                onPendingConnect(deviceIdentity);
                return;
            }
            DeviceConnectionInfo.normalize(deviceInfo);

            VirtualDMS dms = virtualDmses.get(deviceInfo.uuid);
            DeviceRecord dmsRecord = null;
            if (dms != null && deviceInfo.hostAddress.contains(String.valueOf(dms.port))) {
                for (DeviceRecord xsrsRecord : remoteClientManager.getRecordsByProtocol(ClientProtocol.XSRS)) {
                    if (dms.serverUuid.equals(xsrsRecord.getUuid())) {
                        dmsRecord = xsrsRecord;
                        deviceInfo.enabled = true;
                        break;
                    }
                }
            }
            WebAPIVirtualServerInfo virtualServer = virtualServerInfos.get(deviceInfo.uuid);
            DeviceRecord serviceRecord = null;
            // The label lets the inner loop leave both loops once a SCALAR record matches; the
            // plain break stops after the first service named like the host address even when no
            // record matches.
            check:
            if (virtualServer != null && virtualServer.services != null) {
                for (WebAPIVirtualServiceInfo serviceInfo : virtualServer.services) {
                    if (!deviceInfo.hostAddress.equals(serviceInfo.serviceName)) {
                        continue;
                    }
                    for (DeviceRecord scalarRecord : remoteClientManager.getRecordsByProtocol(ClientProtocol.SCALAR)) {
                        if (virtualServer.uuid.equals(scalarRecord.getUuid())) {
                            serviceRecord = scalarRecord;
                            deviceInfo.enabled = true;
                            break check;
                        }
                    }
                    break;
                }
            }

            // A device with no proxy match goes to registerRecord if registered or to
            // classifyAndAddDevice if not. An enabled device without a matched proxied record
            // registers nothing; otherwise the matched record gets this info as its proxy
            // connection.
            if (!deviceInfo.enabled) {
                if (remoteClientManager.isRegistered(deviceInfo.uuid)) {
                    registerRecord(deviceInfo, null, null);
                } else {
                    classifyAndAddDevice(deviceInfo);
                }

            } else if (dmsRecord == null && serviceRecord == null) {
                // no proxied record to register
            } else if (dmsRecord != null) {
                registerRecord(deviceInfo, dmsRecord, TelepathyType.DlnaProxy);

            } else {
                registerRecord(deviceInfo, serviceRecord, TelepathyType.WebAPIProxy);
            }

            // Runs after the record is stored, so a waiting connection can receive it through
            // onRecordFound.
            onPendingConnect(deviceIdentity);
        }
    };

    public final BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each remote-access action is handled by one method; actions not listed are ignored.
            switch (intent.getAction()) {
                case "com.draratro.tvsideview.remoteaccess.OnDiscovered":
                    handleDiscoveredIntent(intent);
                    break;
                case "com.draratro.tvsideview.remoteaccess.OnRemoved":
                    handleRemovedIntent(intent);
                    break;
                case "com.draratro.tvsideview.remoteaccess.OnFinished":
                    handleFinishedIntent();
                    break;
                case "com.draratro.tvsideview.remoteaccess.OnUpdated":
                    handleUpdatedIntent();
                    break;
                case "com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated":
                    handleVirtualDmsIntent(intent);
                    break;
                case "com.draratro.tvsideview.remoteaccess.WebAPIProxy.GetVirtualServerInfo":
                    handleVirtualServerIntent(intent);
                    break;
            }
        }

    };

    public DeviceDetectionAssistant(DeviceListener listener) {
        this.secondaryListener = listener;
    }

    /**
     * Must run before setActive and the other methods, which use the objects created here. Either
     * observation callback, a reset or a change of network names, empties upnpObserver's device
     * list.
     */
    public void init(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());

        registrationListeners.clear();
        storage = new UpnpServiceStarter(context);
        remoteClientManager = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager();
        upnpObserver = new UpnpObserver(context);
        upnpObserver.start(upnpListener);
        discoveryCore = new DiscoveryCore(context);

        observationController = new ObservationController(context, discoveryCore, new ObservationController.ObservationListener() {
            @Override
            public void onReset() {
                upnpObserver.removeAllDevices();
            }

            @Override
            public void onSsidsChanged(Set<String> added) {
                upnpObserver.removeAllDevices();
            }
        });

        // The single-device discovery singleton is given this assistant and the same
        // discoveryCore.
        SingleDeviceDiscoveryTask.getInstance().initialize(this.context, this, discoveryCore);
    }

    /**
     * The identity's name holds the description XML, and its model value is stored as
     * manufacturer; classifyAndAddDevice and sendDialIfNeeded later use that value as an address.
     * Returns null for XML without root/device, for an address with no path, or when the
     * action-list fetch fails.
     */
    public final DeviceConnectionInfo parseDeviceDescription(final DeviceIdentity deviceIdentity) {
        final XMLTagItem rootItem = XmlTagParser.parseXmlString(deviceIdentity.getName());
        final DeviceConnectionInfo deviceInfo = new DeviceConnectionInfo();
        deviceInfo.manufacturer = deviceIdentity.getModel();
        try {
            parseXmlInto(deviceInfo, rootItem);
        } catch (IllegalXmlException e) {
            return null;
        }
        deviceInfo.hostAddress = deviceIdentity.getAddress();
        if ("".equals(deviceInfo.baseUrl)) {
            int pos = deviceIdentity.getAddress().indexOf("/", 7);
            if (pos <= 0) {
                return null;
            }
            deviceInfo.baseUrl = deviceIdentity.getAddress().substring(0, pos);
        }

        // parseXmlInto stores the X_UNR_Version text in descriptionUrl and the action-list URL in
        // serialNumber, and that pair is passed to resolveRegistrationByVersion. An HTTP failure
        // makes both discoveryCore and upnpObserver forget the device.
        if (!TextUtils.isEmpty(deviceInfo.descriptionUrl)) {
            RegistrationType registrationType;
            try {
                registrationType = resolveRegistrationByVersion(deviceInfo.descriptionUrl, deviceInfo.serialNumber);
            } catch (HttpException cause) {
                discoveryCore.removeDevice(deviceIdentity.uuid);
                upnpObserver.forgetDevice(deviceIdentity.uuid);
                return null;
            }
            deviceInfo.registrationType = registrationType;
        }

        return deviceInfo;
    }

    /**
     * Performs a blocking GET with the timeouts above. An empty parse result means no registration
     * support.
     */
    public final RegistrationType fetchRegistrationType(String descriptionUrl) throws HttpException {
        final XMLTagItem rootItem;
        String httpResults = new HttpClient().httpGet(descriptionUrl, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
        rootItem = XmlTagParser.parseXmlString(httpResults);
        if (XMLTagItem.EMPTY == rootItem) {
            return RegistrationType.NOT_SUPPORTED;
        }

        return parseRegistrationAction(rootItem);
    }

    /**
     * The first action element whose name equals the register action decides the result. A missing
     * mode counts as "1", and mode="3" gives RegistrationType.getType(3).
     */
    public final RegistrationType parseRegistrationAction(XMLTagItem rootItem) {
        List<XMLTagItem> actionItems = rootItem.getChildren("action");
        for (XMLTagItem current : actionItems) {
            String category = current.getAttribute("name", "");
            if (ActionType.REGISTER.getActionName().equals(category)) {
                String mode = current.getAttribute("mode", "1");
                return RegistrationType.getType(Integer.parseInt(mode));
            }
        }
        return RegistrationType.NOT_SUPPORTED;
    }

    /**
     * Version 1.0 gives LEGACY without network access, versions 1.2 and 1.3 fetch the action list
     * from the second argument, and any other version or null gives NOT_SUPPORTED.
     */
    public final RegistrationType resolveRegistrationByVersion(String spec, String cersActionListUrl) throws HttpException {
        if (spec == null) {
            return RegistrationType.NOT_SUPPORTED;
        }
        switch (spec) {
            case VERSION_1_0:
                return RegistrationType.LEGACY;
            case VERSION_1_2:
            case VERSION_1_3:
                return fetchRegistrationType(cersActionListUrl);
            default:
                return RegistrationType.NOT_SUPPORTED;
        }
    }

    /**
     * Only a missing root or device element throws. Optional sections are detected by comparing
     * the returned child with XMLTagItem.EMPTY.
     */
    public final void parseXmlInto(final DeviceConnectionInfo deviceInfo, final XMLTagItem rootItem) throws IllegalXmlException {
        if (!("root".equals(rootItem.getName()))) {
            throw new IllegalXmlException();
        }
        final XMLTagItem dd = rootItem.getChild("device");
        if (XMLTagItem.EMPTY == dd) {
            throw new IllegalXmlException();
        }

        // The friendlyName tag goes into modelName and the modelName tag into friendlyName. The
        // model checks later on (NSX/NSZ, nasne, FMP-X7) therefore read the modelName tag's text.
        deviceInfo.modelName = dd.getChild("friendlyName").getText();
        deviceInfo.friendlyName = dd.getChild("modelName").getText();
        deviceInfo.uuid = dd.getChild("UDN").getText();
        final XMLTagItem productName = dd.getChild("productName");
        // remoteInfo is set only when productName carries the "s-bras" namespace prefix.
        if ("s-bras".equals(productName.getPrefix())) {
            deviceInfo.remoteInfo = productName.getText();
        }
        List<DeviceIcon> inputEntries = new ArrayList<>();
        final List<XMLTagItem> icons = dd.getChild("iconList")
                .getChildren("icon");
        for (XMLTagItem icon : icons) {
            DeviceIcon anIcon = new DeviceIcon();
            anIcon.setUrl(icon.getChild("url").getText());
            anIcon.setMimeType(icon.getChild("mimetype").getText());
            // Missing or non-numeric sizes become 0; depth is stored as the icon size.
            anIcon.setHeight(icon.getChild("height").getIntText(0));
            anIcon.setWidth(icon.getChild("width").getIntText(0));
            anIcon.setSize(icon.getChild("depth").getIntText(0));
            inputEntries.add(anIcon);
        }
        deviceInfo.inputEntries = inputEntries;

        // From the UNR section: version goes to descriptionUrl, CERS URL to the primary service
        // path, action-list URL to serialNumber, and remote type to deviceTypeValue.
        final XMLTagItem bravia = dd.getChild("X_UNR_DeviceInfo");
        deviceInfo.descriptionUrl = bravia.getChild("X_UNR_Version").getText();
        deviceInfo.setPrimaryServicePath(bravia.getChild("X_CERS_URL").getText());
        deviceInfo.serialNumber = bravia.getChild("X_CERS_ActionList_URL").getText();
        deviceInfo.deviceTypeValue = bravia.getChild("X_Remote_Type").getText();

        final XMLTagItem serviceList = dd.getChild("serviceList");
        for (XMLTagItem service : serviceList.getChildren("service")) {
            String serviceId = service.getChild("serviceId").getText();
            // Only the IRCC service's control URL becomes the secondary service path; the later
            // loop stores every service.
            if ("urn:schemas-sony-com:serviceId:IRCC".equals(serviceId)) {
                deviceInfo.setSecondaryServicePath(service.getChild("controlURL").getText());
            }
        }

        // Left empty so that parseDeviceDescription derives it from the address.
        deviceInfo.baseUrl = "";

        final XMLTagItem sony = dd.getChild("X_RDIS_DeviceInfo");
        final XMLTagItem portInfo = sony.getChild("X_RDIS_ENTRY_PORT");
        if (XMLTagItem.EMPTY != portInfo) {
            deviceInfo.hardwareVersion = portInfo.getText();
        } else {
            deviceInfo.hardwareVersion = "";
        }
        final XMLTagItem sessionConrol = sony.getChild("X_RDIS_SESSION_CONTROL");
        if (XMLTagItem.EMPTY != sessionConrol) {
            // Any text other than exactly "false" counts as supported, and an absent tag also
            // gives true.
            deviceInfo.wolSupported = !sessionConrol.getText().equals("false");
        } else {
            deviceInfo.wolSupported = true;
        }
        final XMLTagItem version = sony.getChild("X_RDIS_Version");
        if (XMLTagItem.EMPTY != version) {
            deviceInfo.macAddress = version.getText();
        }
        // Keep-alive decides when present; otherwise remoteEnabled is true without a
        // session-control tag and follows wolSupported with one. For example, session control
        // "false" and no keep-alive gives false.
        final XMLTagItem alive = sony.getChild("X_RDIS_KEEP_ALIVE");
        if (XMLTagItem.EMPTY != alive) {
            deviceInfo.remoteEnabled = !alive.getText().equals("false");
        } else if (XMLTagItem.EMPTY == sessionConrol) {
            deviceInfo.remoteEnabled = true;
        } else {
            deviceInfo.remoteEnabled = deviceInfo.wolSupported;
        }

        final XMLTagItem webapiTag = dd.getChild("X_ScalarWebAPI_DeviceInfo");

        // From the Scalar WebAPI section: version goes to serviceListUrl (checked against "1.0" in
        // classifyAndAddDevice), base URL to controlUrl, and each service type text to
        // supportedActions.
        if (XMLTagItem.EMPTY != webapiTag) {
            List<String> actions = new ArrayList<>();
            deviceInfo.serviceListUrl = webapiTag.getChild("X_ScalarWebAPI_Version").getText();
            deviceInfo.controlUrl = webapiTag.getChild("X_ScalarWebAPI_BaseURL").getText();
            final List<XMLTagItem> apiServices = webapiTag.getChild("X_ScalarWebAPI_ServiceList").getChildren("X_ScalarWebAPI_ServiceType");
            for (XMLTagItem api : apiServices) {
                actions.add(api.getText());
            }
            deviceInfo.supportedActions = actions;
        }

        deviceInfo.registered = UpnpObserver.hasAppsListUrl(dd);

        final XMLTagItem trackId = dd.getChild("X_TrackID_DeviceInfo");
        if (XMLTagItem.EMPTY != trackId) {
            deviceInfo.eventUrl = trackId.getChild("X_TrackID_BaseURL").getText();
        }

        // Every serviceId is mapped to its control URL in extras; the PVR control service sets
        // tunerSupported, which supportsXsrs requires.
        for (XMLTagItem service : serviceList.getChildren("service")) {
            String serviceId = service.getChild("serviceId").getText();
            String controlUrl = service.getChild("controlURL").getText();
            deviceInfo.extras.put(serviceId, controlUrl);

            if ("urn:s-bras-org:serviceId:X_PvrControl".equals(serviceId)) {
                deviceInfo.tunerSupported = true;
            }
        }

        // modelDescription is stored as irccUrl and passed, with tunerSupported, to
        // XsrsClient.resolveDeviceType.
        deviceInfo.irccUrl = dd.getChild("modelDescription").getText();
        final XMLTagItem timeshift = dd.getChild("videoLiveTunerContainer");
        if (XMLTagItem.EMPTY != timeshift) {
            deviceInfo.autoSyncSupported = true;
        }

        final XMLTagItem synctime = dd.getChild("videoAutoSyncContainer");
        if (XMLTagItem.EMPTY != synctime) {
            deviceInfo.telepathySupported = true;
        }

        final XMLTagItem access = dd.getChild("X_Telepathy_Enabled");
        // Only the presence of the tag counts; its text is not read. registerRecord copies this
        // into the telepathy flag of core TVs.
        deviceInfo.authorized = XMLTagItem.EMPTY != access;
    }


    public void setDeviceListener(DeviceListener listener) {
        // May be null; notifyStateChanged checks before calling.
        primaryListener = listener;
    }

    public void addListener(DeviceListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    public void removeListener(DeviceListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void addRegistrationListener(RegistrationListener listener) {
        // No null check here, unlike the other add methods; the set ignores a second add of the
        // same listener.
        registrationListeners.add(listener);
    }

    public void addUnknownListener(UnknownDeviceListener listener) {
        if (listener == null) {
            return;
        }
        unknownDeviceListeners.add(listener);
    }

    public void removeUnknownListener(UnknownDeviceListener listener) {
        if (listener == null) {
            return;
        }
        unknownDeviceListeners.remove(listener);
    }

    /**
     * Null gives false. The friendlyName field holds the modelName tag's text (see parseXmlInto).
     */
    public final boolean isNsxOrNszModel(DeviceConnectionInfo deviceInfo) {
        return (deviceInfo != null)
                && (deviceInfo.friendlyName.startsWith(NSX_PREFIX) || deviceInfo.friendlyName.startsWith(NSZ_PREFIX));
    }

    public final boolean isValidUdn(String udn) {
        return UpnpObserver.hasDialService(udn);
    }

    public boolean isNetworkActive() {
        return observationController.isRunning();
    }

    public void stopUpnpObservation() {
        upnpObserver.cancelProbe();
    }

    /**
     * Linear scan matching on the remote device id rather than on the map key.
     */
    public final boolean isDeviceKnown(UDeviceInfo udevice) {
        for (Entry<String, UDeviceInfo> e : udeviceInfos.entrySet()) {
            if (udevice.id.equals(e.getValue().id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each drained device gets a new info request; one that fails again is put back on the queue
     * by its callback for the next pass.
     */
    public final void processPendingQueue() {
        while (pendingUDeviceQueue.size() > 0) {
            UDeviceInfo udevice = pendingUDeviceQueue.poll();
            registerUDevice(udevice);
        }
    }

    /**
     * A result is linked to the detected record whose UUID equals the DLNA endpoint UDN. Without
     * such a record, or without a DLNA endpoint, the result is dropped and not queued.
     */
    public final void registerUDevice(final UDeviceInfo udevice) {
        DeviceManager.DeviceInfoCallback callback = new DeviceManager.DeviceInfoCallback() {

            @Override
            public void onError2(RAError err) {
                pendingUDeviceQueue.offer(udevice);
            }

            @Override
            public void onResultReceived(DeviceCapabilitySet capabilitySet) {
                String udn = capabilitySet.protocolEndpoints.get(Protocol.DLNA);

                if (udn == null || udn.length() == 0) {
                    return;
                }
                DeviceRecord device = deviceRecords.get(udn);
                if (device != null) {
                    // The first device info stored for a UDN is kept.
                    if (!udeviceInfos.containsKey(udn)) {
                        udeviceInfos.put(udn, udevice);
                    }
                    device.setTelepathyDeviceId(udevice.id);
                    device.setTelepathySupported(true);
                    device.setTelepathyDeviceCapabilityMap(capabilitySet.capabilityValues);
                    // Notifies registration listeners and may stop discovery. Recorder pairing
                    // follows only for devices registered in remoteClientManager.
                    onDeviceRecordRegistered(device);
                    if (remoteClientManager.isRegistered(device.getUuid())) {
                        if (!RecorderSupportManager.getInstance().hasContext()) {
                            RecorderSupportManager.getInstance().initialize(context);
                        }
                        RecorderSupportManager.getInstance().pairDevice(device);
                    }
                }
            }
        };
        DeviceManager.getInstance().requestDeviceInfo(udevice.id, callback);
    }

    /**
     * Runs on every OnFinished broadcast. After startDiscovery, finishes 1 to 35 each start
     * another silent TP pass and retry queued devices; the 36th finish stops discovery, so a run
     * has at most 36 passes.
     */
    public final void retryDiscovery() {
        if (!discoveryActive) {
            retryCount = 0;
            discoveryActive = false;
            return;
        }
        retryCount++;
        if (retryCount >= MAX_PASSES) {
            retryCount = 0;
            discoveryActive = false;
        } else {
            RemoteDeviceDiscovery.getInstance().discoverInternal(5, Protocol.TP, new DiscoveryStarter(), false);
            processPendingQueue();
        }
    }

    public void stopDiscovery() {
        discoveryActive = false;
    }

    public final void handleDiscoveredIntent(Intent intent) {
        UDeviceInfo udevice = intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.DeviceInfo");
        // Devices already known by id are skipped, which avoids a second info request.
        if (!isDeviceKnown(udevice)) {
            registerUDevice(udevice);
        }
    }

    public final void handleRemovedIntent(Intent intent) {
        UDeviceInfo udevice = intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.DeviceInfo");
        // Only the first entry with the same device id is removed.
        for (Entry<String, UDeviceInfo> e : udeviceInfos.entrySet()) {
            if (udevice.id.equals(e.getValue().id)) {
                udeviceInfos.remove(e.getKey());
                break;
            }
        }
    }

    public final void handleFinishedIntent() {
        retryDiscovery();
    }

    public final void handleUpdatedIntent() {
        // Flattens the current set of TP devices into single devices, keeps those not yet known
        // and requests their info. Errors are swallowed, and the subscription is not kept.
        RemoteDeviceDiscovery.getInstance().observeDevices(Protocol.TP)
                .flatMap(new Func1<Set<UDeviceInfo>, Observable<UDeviceInfo>>() {
                    @Override
                    public Observable<UDeviceInfo> call(Set<UDeviceInfo> devices) {
                        return Observable.from(devices);
                    }
                })
                .filter(new Func1<UDeviceInfo, Boolean>() {
                    @Override
                    public Boolean call(UDeviceInfo udeviceInfo) {
                        return !isDeviceKnown(udeviceInfo);
                    }
                })
                .subscribe(new Action1<UDeviceInfo>() {

                    @Override
                    public void call(UDeviceInfo udevice) {
                        registerUDevice(udevice);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    public final void handleVirtualDmsIntent(Intent intent) {
        VirtualDMS virtualDMS = intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.DlnaProxy.VirtualDMS");
        // Stored under its own UDN so that onDeviceFound and onDeviceLost can match the UPnP UDN
        // of the virtual DMS.
        virtualDmses.put(virtualDMS.udn, virtualDMS);
        remoteClientManager.isRegistered(virtualDMS.serverUuid);
    }

    public final void handleVirtualServerIntent(Intent intent) {
        WebAPIVirtualServerInfo serverInfo = intent.getParcelableExtra("com.draratro.tvsideview.remoteaccess.WebAPIProxy.VirtualServerInfo");
        // Stored under the server UUID, the key onDeviceFound and onDeviceLost look up.
        virtualServerInfos.put(serverInfo.uuid, serverInfo);
        remoteClientManager.isRegistered(serverInfo.uuid);
    }

    public void setActive(boolean active) {
        // Only acts while observation is stopped, so a repeated call does not wipe the maps. The
        // maps are cleared before the proxy lists are requested again, so the callbacks refill
        // them.
        if (active) {
            if (!observationController.isRunning()) {
                storage.start();
                upnpObserver.removeAllDevices();
                observationController.start();
                deviceRecords.clear();
                udeviceInfos.clear();
                virtualDmses.clear();
                virtualServerInfos.clear();

                // The proxy lists are requested only once the remote-access manager is
                // initialized; otherwise the virtual maps stay empty until broadcasts arrive.
                if (RAManager.getInstance().isInitialized()) {

                    DlnaProxy.getInstance().getVirtualDmsList(
                            new DlnaProxy.VirtualDmsListCallback() {

                                @Override
                                public void onVirtualDmsList(List<VirtualDMS> list) {
                                    for (VirtualDMS virtualDmsInfo : list) {
                                        virtualDmses.put(virtualDmsInfo.udn, virtualDmsInfo);
                                    }
                                }

                                @Override
                                public void onError2(RAError arg0) {
                                }
                            });

                    WebApiProxyClient.getInstance().getConnectionList(new VirtualServiceListener(this));
                }
                LocalBroadcastManager.getInstance(context).registerReceiver(intentReceiver, INTENT_FILTER);
            }
        } else {
            // Stopping keeps virtualDmses and virtualServerInfos; the next start clears them.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(intentReceiver);
            remoteClientManager.refreshAllDevices();
            deviceRecords.clear();
            udeviceInfos.clear();
            upnpObserver.removeAllDevices();
            observationController.stop();
            storage.stop();
        }
    }

    public void connectTo(final String address, int prefix, final ConnectStatusCallback callback) throws IPAddressFormatException {
        upnpObserver.connect(address, prefix, new UpnpObserver.ConnectCallback() {
            @Override
            public void onFailed() {
                callback.onStarted();
            }

            @Override
            public void onCanceled() {
                callback.onCanceled();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    public void startConnect(String address, int prefix, ConnectionCallback callback) throws IPAddressFormatException {
        // Only one connection can wait at a time. A second call answers its own callback with
        // onConnected at once and leaves the first one waiting.
        if (pendingConnection != null) {
            if (callback != null)
                callback.onConnected();
            return;
        }
        pendingConnection = new PendingConnection(address, callback);
        try {
            // A probe that finds a device ends in onDeviceFound and then onPendingConnect; only
            // failure and cancel are handled here.
            upnpObserver.probe(address, prefix, new UpnpObserver.ProbeCallback() {
                @Override
                public void onFailed() {
                    if (pendingConnection != null) {
                        PendingConnection connection = pendingConnection;
                        pendingConnection = null;
                        if (connection.getCallback() != null) {
                            connection.getCallback().onConnected();
                        }
                    }
                }

                @Override
                public void onCanceled() {
                    if (pendingConnection != null) {
                        PendingConnection connection = pendingConnection;
                        pendingConnection = null;
                        if (connection.getCallback() != null) {
                            connection.getCallback().onCanceled();
                        }
                    }
                }
            });
        } catch (IPAddressFormatException cause) {
            // A bad address clears the slot so that a later call is not refused.
            pendingConnection = null;
            throw cause;
        }
    }

    public final void onPendingConnect(DeviceIdentity deviceIdentity) {
        // Matches by exact address string; the record is looked up by UUID, so onNotFound also
        // covers a device that was seen but not turned into a record.
        if (pendingConnection != null && pendingConnection.getAddress().equals(deviceIdentity.getAddress())) {
            PendingConnection connection = pendingConnection;
            pendingConnection = null;

            if (connection.getCallback() != null) {
                DeviceRecord record = deviceRecords.get(deviceIdentity.getUuid());
                if (record != null)
                    connection.getCallback().onRecordFound(record);
                else
                    connection.getCallback().onNotFound();
            }
        }
    }

    public void setDialHandler(DialRequestHandler dialHandler) {
        this.dialHandler = dialHandler;
    }

    public void notifyNetworkChanged() {
        if (observationController != null) {
            observationController.saveCurrentState();
        }
    }

    public final void sendDialIfNeeded(DeviceConnectionInfo deviceInfo) {
        DeviceRecord registeredDeviceRecord = null;
        // The registered record is the one whose server URL equals the identity's model value
        // stored in manufacturer.
        for (DeviceRecord record : remoteClientManager.getRecordsByProtocol()) {
            String serverUrl = DeviceRecordUtils.getServerUrl(record);
            if (deviceInfo.manufacturer.equals(serverUrl)) {
                registeredDeviceRecord = record;
                break;
            }
        }

        if (registeredDeviceRecord != null) {
            List<SsdpServiceType> serviceTypes = new ArrayList<>();
            // A DIAL request is sent only if the device is observed with a valid UDN and the
            // record's DIAL client proxy does not know it yet, so at most one request goes out.
            if (findObservation(deviceInfo.uuid) != null
                    && !remoteClientManager.getDialClientProxy(registeredDeviceRecord.getUuid()).hasDevice(deviceInfo.uuid)) {
                serviceTypes.add(SsdpServiceType.DIAL);
            }
            if (serviceTypes.size() != 0) {
                if (dialHandler != null) {
                    for (SsdpServiceType serviceType : serviceTypes) {
                        dialHandler.sendDialRequest(registeredDeviceRecord.getUuid(), deviceInfo.uuid, serviceType);
                    }
                }
            }
        }
    }

    /**
     * Returns the first observed device with this UDN that passes isValidUdn, or null.
     */
    public DeviceIdentity findObservation(String udn) {
        for (DeviceIdentity device : upnpObserver.listDevices()) {
            if (udn.equals(device.getUuid()) && isValidUdn(device.name)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Matches on the identity's model value; a null host gives an empty set.
     */
    public Set<DeviceIdentity> findObservations(String host) {
        Collection<DeviceIdentity> devices = upnpObserver.listDevices();
        Set<DeviceIdentity> found = new HashSet<>();
        if (host != null) {
            for (DeviceIdentity device : devices) {
                if (host.equals(device.getModel())) {
                    if (isValidUdn(device.name)) {
                        found.add(device);
                    }
                }
            }
        }
        return found;
    }

    public void removeDevice(String uuid) {
        // Null throws. Only discovery, observation and remote info are forgotten; deviceRecords is
        // not touched.
        if (uuid == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }

        discoveryCore.removeDevice(uuid);
        upnpObserver.forgetDevice(uuid);
        udeviceInfos.remove(uuid);
    }

    public void removeRegistrationListenerOf(RegistrationListener registrationListener) {
        if (registrationListener == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        registrationListeners.remove(registrationListener);
    }

    public void clearAllDevices() {
        // Forgets only the devices that onDeviceFailed reported, so they can be seen again.
        for (String udn : pendingDevices.keySet()) {
            discoveryCore.removeDevice(udn);
            upnpObserver.forgetDevice(udn);
        }
        pendingDevices.clear();
    }

    public void restartMonitoring() {
        // Stopping first makes setActive(true) find observation stopped and do its full reset.
        setActive(false);
        setActive(true);
    }

    public void restartNetwork() throws ObservationController.NetworkMonitoringStateException {
        clearAllDevices();
        observationController.notifyDiscoveryRefresh();
    }

    public void startDiscovery(StartListener listener) {
        // While discovery is already running, the counter is reset so that the run gets 36 more
        // passes, and onStart is posted to the main thread. The listener must not be null on this
        // path because it is called directly.
        if (discoveryActive) {
            retryCount = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        } else {
            // A fresh start clears known and queued devices, starts the remote-access manager and
            // runs the first pass with a DiscoveryStarter that reports to the listener.
            udeviceInfos.clear();
            RAManager.getInstance().start5(context);

            retryCount = 0;
            discoveryActive = true;
            pendingUDeviceQueue.clear();
            RemoteDeviceDiscovery.getInstance().discoverInternal(5, Protocol.TP, new DiscoveryStarter(listener), true);
        }
    }

    public boolean isMonitoring() {
        // False before init has created the controller.
        if (observationController != null) {
            return observationController.isSameNetwork();
        } else {
            return false;
        }
    }

    public final boolean supportsUnr(DeviceConnectionInfo deviceInfo) {
        // NSX and NSZ models never count as UNR; otherwise any registration type except
        // NOT_SUPPORTED does.
        if (isNsxOrNszModel(deviceInfo)) {
            return false;
        }
        return RegistrationType.NOT_SUPPORTED != deviceInfo.registrationType;
    }

    public final boolean supportsXsrs(DeviceConnectionInfo deviceInfo) {
        // The name "nasne" (the modelName tag) always counts. Otherwise a tuner and an irccUrl are
        // needed, and the resolved type must not be one of the UNDEFINED types.
        if (deviceInfo.friendlyName.equals(NASNE_MODEL)) {
            return true;
        }
        if (deviceInfo.tunerSupported && deviceInfo.irccUrl != null) {
            DeviceType type = XsrsClient.resolveDeviceType(true, deviceInfo.friendlyName, deviceInfo.irccUrl);
            return ((DeviceType.UNDEFINED_BDR != type)
                    && (DeviceType.UNDEFINED_NASNE != type)
                    && (DeviceType.UNDEFINED != type));
        } else {
            return false;
        }
    }

    public final boolean shouldUseScalar(final ProductInfo productInfo, DeviceConnectionInfo deviceInfo) {
        // The checks run in order: FMP-X7 and NSX/NSZ names are rejected, and without ProductInfo
        // the device must list every required service. Otherwise only a "tv" category counts:
        // interface versions 1.x to 5.x give true, 6.x depends on hasBroadcastSource(controlUrl),
        // and anything else, such as "7.0", gives false.
        if (deviceInfo != null && deviceInfo.friendlyName.startsWith(FMP_X7_MODEL)) {
            return false;
        }
        if (isNsxOrNszModel(deviceInfo)) {
            return false;
        }
        if (productInfo == null) {

            if (deviceInfo == null) {
                return false;
            } else if (deviceInfo.supportedActions.containsAll(REQUIRED_SCALAR_SERVICES)) {
                return true;
            } else {
                return false;
            }
        }
        if (!TV_TYPE.equalsIgnoreCase(productInfo.productCategory)) {
            return false;
        }
        if (productInfo.interfaceVersion.startsWith(VERSION_PREFIX_1)
                || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_2)
                || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_3)
                || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_4)
                || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_5)) {
            return true;
        }

        if (productInfo.interfaceVersion.startsWith(VERSION_PREFIX_6)) {
            if (deviceInfo != null) {
                return ScalarClient.hasBroadcastSource(deviceInfo.controlUrl);
            } else {
                return false;
            }
        }

        return false;
    }

    public final void addDeviceRecord(DeviceConnectionInfo deviceInfo, ClientType type, ProductInfo productInfo) {
        DeviceRecord deviceRecord = createRecord(deviceInfo, type, productInfo);
        if (deviceRecord == null) {
            return;
        }

        // Unknown-device listeners hear only of the first record for a UUID; a replacement record
        // is stored without notice.
        DeviceRecord oldRecord = deviceRecords.put(deviceRecord.getUuid(), deviceRecord);
        if (oldRecord == null) {
            notifyStateChanged(null, deviceRecord, DeviceStateChangedEvent.DISCOVERED_UNKNOWN_DEVICE);
        }
    }

    public final RegistrationType resolveRegistrationType(DeviceConnectionInfo deviceInfo, ClientType type, ProductInfo productInfo) {
        // For SCALAR: no ProductInfo, a category other than "tv", or interface version 1.x or 2.x
        // gives PIN, and any other TV version gives AUTO_PARING; "4.1" on a "tv", for example,
        // gives AUTO_PARING.
        switch (type) {
            case DEDICATED_UNR:
                return deviceInfo.registrationType;
            case DEDICATED_SCALAR:
                if (productInfo == null || !TV_TYPE.equalsIgnoreCase(productInfo.productCategory)
                        || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_1)
                        || productInfo.interfaceVersion.startsWith(VERSION_PREFIX_2)) {
                    return RegistrationType.PIN;
                }
                return RegistrationType.AUTO_PARING;
            case DEDICATED_XSRS:
                return RegistrationType.XSRS;
            default:
                return RegistrationType.NOT_SUPPORTED;
        }
    }

    public final DeviceRecord createRecord(DeviceConnectionInfo deviceInfo, ClientType type, ProductInfo productInfo) {
        DeviceRecord candidate = new ConnectionDeviceRecordBuilder(deviceInfo.uuid).applyConnectionInfo(deviceInfo).setClientType(type)
                .setRegistrationType(resolveRegistrationType(deviceInfo, type, productInfo)).build();

        // No record is made when the model name is empty or the device is a dedicated UNR device;
        // addDeviceRecord then does nothing.
        if (candidate.getModelName().isEmpty()) {
            return null;
        }
        if (DeviceTypes.isDedicatedUnrDevice(candidate)) {
            return null;
        }
        return candidate;
    }

    public Collection<DeviceRecord> getRegisteredDevices() {
        // Registered records that are currently detected; the map removes duplicate UUIDs.
        ArrayList<DeviceRecord> registeredRecords = remoteClientManager.getRecordsByProtocol();
        Map<String, DeviceRecord> records = new HashMap<>();
        for (DeviceRecord record : registeredRecords) {
            if (isRegistered(record.getUuid())) {
                records.put(record.getUuid(), record);
            }
        }
        return records.values();
    }

    public Collection<DeviceRecord> getUnregisteredDevices() {
        ArrayList<DeviceRecord> registeredRecords = remoteClientManager.getRecordsByProtocol(ClientProtocol.UNR, ClientProtocol.SCALAR, ClientProtocol.XSRS);
        // Works on a copy, so removing the registered UNR, SCALAR and XSRS UUIDs leaves
        // deviceRecords unchanged.
        Map<String, DeviceRecord> unregisteredRecords = new HashMap<>(deviceRecords);
        for (DeviceRecord record : registeredRecords) {
            unregisteredRecords.remove(record.getUuid());
        }
        return unregisteredRecords.values();
    }

    public Collection<VirtualDMS> getVirtualDmsCollection() {
        // A live view of the map's values, so it changes as devices come and go.
        return virtualDmses.values();
    }

    public final void notifyStateChanged(String udn, DeviceRecord record, DeviceStateChangedEvent event) {
        // Callers may pass either the UDN or the record; with neither there is nothing to report.
        if (udn == null && record != null) {
            udn = record.getUuid();
        }
        if (udn == null) {
            return;
        }

        switch (event) {
            case DISCOVERED_REGISTERED_DEVICE:
                if (primaryListener != null) {
                    primaryListener.onRegisteredDeviceFound(udn);
                }
                if (secondaryListener != null) {
                    secondaryListener.onRegisteredDeviceFound(udn);
                }
                if (listeners != null) {
                    for (DeviceListener l : listeners) {
                        l.onRegisteredDeviceFound(udn);
                    }
                }
                break;
            case LOST_REGISTERED_DEVICE:
                if (primaryListener != null) {
                    primaryListener.onRegisteredDeviceLost(udn);
                }
                if (secondaryListener != null) {
                    secondaryListener.onRegisteredDeviceLost(udn);
                }
                if (listeners != null) {
                    for (DeviceListener l : listeners) {
                        l.onRegisteredDeviceLost(udn);
                    }
                }
                break;
            case DISCOVERED_UNKNOWN_DEVICE:
                // Unknown-device found needs the record itself, so a call with only a UDN informs
                // no one of that type.
                if (unknownDeviceListeners != null && record != null) {
                    for (UnknownDeviceListener l : unknownDeviceListeners) {
                        l.onUnknownDeviceFound(record);
                    }
                }
                break;
            case LOST_UNKNOWN_DEVICE:
                if (unknownDeviceListeners != null) {
                    for (UnknownDeviceListener l : unknownDeviceListeners) {
                        l.onUnknownDeviceLost(udn);
                    }
                }
                break;
        }
        // The broadcast is sent only after init has set the context.
        if (context != null) {
            BareDeviceInfo info = new BareDeviceInfo(udn, event.isRegistered);
            String action = event.isOnline
                    ? "com.draratro.tvsideview.common.connection.ACTION_DEVICE_DISCOVERED"
                    : "com.draratro.tvsideview.common.connection.ACTION_DEVICE_LOST";
            Intent intent = new Intent(action);
            intent.putExtra("com.draratro.tvsideview.common.connection.EXTRA_BARE_DEVICE_INFO", info);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public final void onDeviceRecordRegistered(DeviceRecord record) {
        for (RegistrationListener listener : registrationListeners) {
            listener.onRecordChanged(record);
        }
        // Discovery stops only when no registration listener is waiting and every detected record
        // that supports telepathy and has a pending sync already has its remote device info.
        boolean isRegisteredAllUpnpDevice = true;
        for (Entry<String, DeviceRecord> entry : deviceRecords.entrySet()) {
            DeviceRecord detected = entry.getValue();
            boolean canSync = detected.isTelepathySupported() && DeviceRecordUtils.hasPendingSync(detected);
            if (canSync && !hasUdeviceInfo(entry.getKey())) {
                isRegisteredAllUpnpDevice = false;
                break;
            }
        }

        if (isRegisteredAllUpnpDevice && registrationListeners.isEmpty()) {
            stopDiscovery();
        }
    }


    public boolean isRegistered(String udn) {
        // Means detected right now, not registered with remoteClientManager. Null throws.
        if (udn == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        return deviceRecords.containsKey(udn);
    }

    /*
     * The remote widget and the watch remote use this class as their filter of remote devices
     * (TvSideViewApplication.getRemoteDeviceFilter).
     */

    /** True while the observation of the network runs. */
    public boolean isInitialized() {
        return observationController != null && observationController.isRunning();
    }

    public void initialize() {
        // Does nothing while observation already runs.
        setActive(true);
    }

    /** A TV counts as on while discovery finds it on the network. */
    public boolean isPowerOn(String uuid) {
        // A null uuid throws through isRegistered.
        return isRegistered(uuid);
    }

    /** A new list of every registered device record; the caller may change it. */
    public ArrayList<DeviceRecord> getDeviceRecordList() {
        return remoteClientManager.getRecordsByProtocol();
    }

    /** Sends the TV's power state to the watch ({"tvStatusOnOff": on, "tvStatusUuid": uuid}). */
    public void notifyTvStatus(boolean isOn, String uuid) {
        JSONObject status = new JSONObject();
        try {
            status.put(WearCommon.KEY_TV_STATUS_ON_OFF, isOn);
            status.put(WearCommon.KEY_TV_STATUS_UUID, uuid);
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent("com.draratro.tvsideview.action.NOTIFY_WATCH");
        // The explicit component sends the broadcast only to that receiver class; the message type
        // goes as the enum's ordinal, and the status as a JSON string.
        intent.setClassName(context, "com.draratro.tvsideview.widget.remote.WearNotifyReceiver");
        intent.putExtra(WearCommon.MESSAGE_TO_WEAR, WearCommon.MsgToWear.TV_STATUS.ordinal());
        intent.putExtra(WearCommon.MESSAGE_TO_WEAR_DATA, status.toString());
        context.sendBroadcast(intent);
    }

    public boolean isUpnpCompatible(String udn) {
        return UpnpObserver.hasAppsListUrlInDescription(udn);
    }

    public boolean hasUdeviceInfo(String udn) {
        if (udn == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        return udeviceInfos.containsKey(udn);
    }

    public final void registerRecord(DeviceConnectionInfo info, DeviceRecord record, TelepathyType type) {
        // With enabled false the record argument is replaced by the stored registered record, so
        // the UUID must be registered; onDeviceFound checks that. With enabled true, the proxied
        // record passed in is used.
        if (!info.enabled) {
            record = remoteClientManager.getRecord(info.uuid);
        }

        boolean purge = false;
        if (info.enabled) {
            if (type == null) {
                type = TelepathyType.UnKnown;
            }
            record.setTelepathyConnectionInfo(type, info);
        } else {
            // A registered device that had proxy links is reset, and purge forces a found
            // notification even if it was already detected.
            if (record.getTelepathyConnectionInfo(TelepathyType.DlnaProxy) != null
                    || record.getTelepathyConnectionInfo(TelepathyType.WebAPIProxy) != null) {
                remoteClientManager.resetDevice(info.uuid);
                purge = true;
            }
            record.setConnectionInfo(info);
            // For core TVs, the telepathy flag follows the description's authorized flag, and a
            // known remote device id is kept. The push token is updated only for remote-recording
            // devices that have a stored registration id.
            if (record.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
                record.setTelepathySupported(info.authorized);
                if (!TextUtils.isEmpty(info.telepathyDeviceId)) {
                    record.setTelepathyDeviceId(info.telepathyDeviceId);
                }
                if (record.isRemoteRecRegistered() && !TextUtils.isEmpty(record.getDecryptedGcmRegistrationId())) {
                    FcmNotifier.getInstance().updateDeviceToken(context, record, new FcmNotifier.OnFinishListener() {
                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        }

        // For core TVs with telepathy, any Scalar client is disconnected; the two caught
        // exceptions cover a UUID with no Scalar client.
        if (record.getDeviceType().getMajorType() == MajorDeviceType.CORETV && record.isTelepathySupported()) {
            try {
                remoteClientManager.getScalarClient(record.getUuid()).disconnect();
            } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException expected) {
            }
        }

        DeviceRecord oldRecord = deviceRecords.put(record.getUuid(), record);
        // Listeners hear of the device only when it is newly detected or was purged above.
        if (purge || oldRecord == null) {
            notifyStateChanged(record.getUuid(), null, DeviceStateChangedEvent.DISCOVERED_REGISTERED_DEVICE);
        }
        if (!RecorderSupportManager.getInstance().hasContext()) {
            RecorderSupportManager.getInstance().initialize(context);
        }
        // Pairing is requested on every registration, not only on the first.
        RecorderSupportManager.getInstance().pairDevice(record);
    }

    public final void classifyAndAddDevice(DeviceConnectionInfo deviceInfo) {
        try {
            // The stored model value must parse as a private or "any" IPv4 address; anything else,
            // or an unparsable value, is ignored.
            AddressType addressType = IPv4AddressUtils.classifyAddress(deviceInfo.manufacturer);
            if (AddressType.PRIVATE != addressType && AddressType.ANY != addressType) {
                return;
            }
        } catch (IPAddressFormatException cause) {
            return;
        }

        Set<ClientProtocol> types = new HashSet<>();
        if (supportsUnr(deviceInfo)) {
            types.add(ClientProtocol.UNR);
        }
        ProductInfo productInfo = null;

        // Only Scalar WebAPI version 1.0 leads to fetching ProductInfo from controlUrl; that
        // ProductInfo also sets the SCALAR registration type in addDeviceRecord.
        if (VERSION_1_0.equals(deviceInfo.serviceListUrl)) {
            productInfo = ScalarClient.fetchInterfaceInformation(deviceInfo.controlUrl);

            if (shouldUseScalar(productInfo, deviceInfo)) {
                types.add(ClientProtocol.SCALAR);

                UDeviceInfo udeviceInfo = udeviceInfos.get(deviceInfo.uuid);
                if (udeviceInfo != null) {
                    deviceInfo.telepathyDeviceId = udeviceInfo.id;
                }
            }
        }

        if (supportsXsrs(deviceInfo)) {
            DeviceType targetDevice = XsrsClient.resolveDeviceType(deviceInfo.tunerSupported, deviceInfo.friendlyName, deviceInfo.irccUrl);
            // XSRS is added only for device types that support reservation; the remote device id
            // is copied, as for SCALAR.
            if (targetDevice.isXsrsReservation()) {
                types.add(ClientProtocol.XSRS);

                UDeviceInfo udeviceInfo = udeviceInfos.get(deviceInfo.uuid);
                if (udeviceInfo != null) {
                    deviceInfo.telepathyDeviceId = udeviceInfo.id;
                }
            }
        }

        // A device with no supported protocol may still trigger a DIAL request toward a registered
        // record; otherwise one record combines all supported protocols in its client type.
        if (types.isEmpty()) {
            sendDialIfNeeded(deviceInfo);
        } else {
            addDeviceRecord(deviceInfo, ClientType.getValue(types), productInfo);
        }
    }

    public DeviceConnectionInfo getDeviceInfo(String uuid) {
        // Null both when the UUID is not detected and when its record has no connection info.
        DeviceRecord record = deviceRecords.get(uuid);
        if (record != null) {
            DeviceConnectionInfo deviceInfo = record.getConnectionInfo();
            if (deviceInfo == null) {
                return null;
            }
            return deviceInfo;
        }
        return null;
    }

}
