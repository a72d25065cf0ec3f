/*
 * An in-process engine, one per process, keeps key-value containers, initialized apps and listener
 * peers under handles drawn from one shared counter, along with the devices the relay reaches. rpc
 * splits the name at its last dot and hands the service and method to a handler, which reads the
 * parameter container and fills the result container. Events from sendEvent go only to a listener
 * added as "service.event"; each is queued as a callback with a fresh container handle, and
 * nextCallback takes them until close. Connect and StartPortForward open loopback server sockets,
 * and each connection to them is piped both ways to the device's URL host and port.
 */
package standin.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for outside hosts: the native remote access engine (libTpAnyTimeJNI with the telepathy
 * master it runs, behind TpAnyTime and TpKeyValueContainer) and the relay server through which it
 * reaches the home network's devices from away. Nothing leaves the process.
 * <p>
 * It keeps the engine's key-value containers (by handle), the apps initialized on it, their
 * listeners and the events queued for them, and answers the RPCs the app sends by service and
 * method from its own state: the devices the relay knows ({@link #addDevice}), whether this phone
 * is captured by (registered with) each, the DTCP stacks loaded, the P2P connections made (each
 * resolved to the connection type the relay gives that device), the port forwards opened.
 */
public final class RemoteAccessStandIn {

    public static final int INT32 = 0x10, UINT32 = 0x20, INT64 = 0x30, UINT64 = 0x40, STRING = 0x50, DATA = 0x60,
            CONTAINER = 0x70, TP_CONTAINER = 0x75;

    /** A device the relay server reaches. */
    public static final class Device {
        public final String id;
        public final String name;
        public final String model;
        public final String udn;
        public final String[] capabilities;
        /** where the device takes DTCP remote-access registrations (its RA register host and port) */
        public String registrationHost = "127.0.0.1";
        public int registrationPort;
        /** the P2P connection type the relay resolves to this device (P2pType bits: 1 direct TCP, 4 relay TCP) */
        public long p2pType = 1;
        public boolean captured;
        public boolean connected;
        /** the device's media server description on its home network, as the relay reaches it */
        public URL dms;
        /** the loopback port through which the relay forwards its DLNA proxy connection to the media server */
        public ServerSocket dlnaProxy;
        /** the device's own TCP ports (a port forward's RemotePort, e.g. a nasne's API at 64210), as the relay reaches them */
        public final Map<Integer, URL> ports = new HashMap<>();
        public final List<String> captureRequests = new ArrayList<>();
        /** the id the device was given for push messages (GCM), which it tells a phone it is captured by; null: none */
        public String gcmRegistrationId;

        Device(String id, String name, String model, String udn, String... capabilities) {
            this.id = id;
            this.name = name;
            this.model = model;
            this.udn = udn;
            this.capabilities = capabilities;
        }
    }

    /** A key-value container of the engine. */
    public static final class Container {
        public final LinkedHashMap<String, Object[]> items = new LinkedHashMap<>();
        public boolean err;

        public void put(String key, int type, Object value) {
            items.put(key, new Object[]{type, value});
        }

        public Object get(String key) {
            Object[] item = items.get(key);
            return item == null ? null : item[1];
        }

        public int type(String key) {
            Object[] item = items.get(key);
            return item == null ? 0 : (Integer) item[0];
        }

        public String id(String key) {
            Object v = get(key);
            return v instanceof byte[] ? TpBundle.TpAnyTimeID.byteToStr((byte[]) v) : null;
        }

        public long uint(String key, long def) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).longValue() : def;
        }

        public Container copy() {
            Container c = new Container();
            for (Map.Entry<String, Object[]> e : items.entrySet()) {
                Object v = e.getValue()[1];
                c.items.put(e.getKey(), new Object[]{e.getValue()[0], v instanceof Container ? ((Container) v).copy() : v});
            }
            return c;
        }
    }

    /** A callback the engine hands to the app's callback thread. */
    public static final class Callback {
        public final Object listener;
        public final int type;
        public final String serviceHandle;
        public final String appName;
        public final long container;

        Callback(Object listener, int type, String serviceHandle, String appName, long container) {
            this.listener = listener;
            this.type = type;
            this.serviceHandle = serviceHandle;
            this.appName = appName;
            this.container = container;
        }
    }

    private static final Callback CLOSE = new Callback(null, 0, null, null, 0);

    private static final RemoteAccessStandIn ENGINE = new RemoteAccessStandIn();

    /** The engine, one a process as the native library is. */
    public static RemoteAccessStandIn get() {
        return ENGINE;
    }

    private final AtomicLong handles = new AtomicLong(1);
    private final Map<Long, Container> containers = new HashMap<>();
    private final Map<Long, String> apps = new HashMap<>();
    private final Map<Long, Object> listenerPeers = new HashMap<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private final BlockingQueue<Callback> callbacks = new LinkedBlockingQueue<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Boolean> stacks = new HashMap<>();
    private final Map<String, ServerSocket> portForwards = new HashMap<>();
    private boolean discoveryStarted;

    public synchronized Device addDevice(String id, String name, String model, String udn, String... capabilities) {
        devices.values().removeIf(d -> d.udn.equals(udn)); // one device a UDN
        Device device = new Device(id, name, model, udn, capabilities);
        devices.put(id.toUpperCase(Locale.ROOT), device);
        return device;
    }

    private Device device(String id) {
        return id == null ? null : devices.get(id.toUpperCase(Locale.ROOT));
    }

    // ---- key-value containers

    public synchronized long newContainer() {
        long ptr = handles.getAndIncrement();
        containers.put(ptr, new Container());
        return ptr;
    }

    public synchronized Container container(long ptr) {
        return containers.get(ptr);
    }

    public synchronized void deleteContainer(long ptr) {
        containers.remove(ptr);
    }

    // ---- the engine

    public synchronized long newListenerPeer(Object listener) {
        long ptr = handles.getAndIncrement();
        listenerPeers.put(ptr, listener);
        return ptr;
    }

    public synchronized void deleteListenerPeer(long ptr) {
        listenerPeers.remove(ptr);
    }

    /** The system's state: its master runs on the engine's side from the start. */
    public long state() {
        return 1;
    }

    public synchronized long initialize(String appName) {
        long handle = handles.getAndIncrement();
        apps.put(handle, appName);
        return handle;
    }

    public synchronized int finalizeApp(long handle) {
        return apps.remove(handle) == null ? 2 : 0;
    }

    public synchronized long app(long handle) {
        return apps.containsKey(handle) ? handle : 0;
    }

    public synchronized int addListener(long handle, String serviceName, long peer) {
        if (!apps.containsKey(handle) || !listenerPeers.containsKey(peer)) {
            return 2;
        }
        listeners.put(serviceName, listenerPeers.get(peer));
        return 0;
    }

    public synchronized int deleteListener(String serviceName) {
        return listeners.remove(serviceName) == null ? 6 : 0;
    }

    /** Blocks until the next callback for the app's callback thread; null once closed. */
    public Callback nextCallback() {
        try {
            Callback cb = callbacks.take();
            return cb == CLOSE ? null : cb;
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void close() {
        callbacks.offer(CLOSE);
    }

    /** Queues an event (service.event) for its listener. */
    public synchronized void sendEvent(String service, String event, Container params) {
        Object listener = listeners.get(service + ".event");
        if (listener == null) {
            return;
        }
        long ptr = handles.getAndIncrement();
        containers.put(ptr, params);
        callbacks.offer(new Callback(listener, 3, event, TpBundle.LOCAL_ID, ptr));
    }

    /**
     * An RPC: name is service.method, target the node it goes to. Answers the engine's result
     * (0 when it was carried out) and sets ret[0] to the method's own result code.
     */
    public synchronized int rpc(long handle, String name, long paramPtr, long resultPtr, String target, long[] ret) {
        if (!apps.containsKey(handle)) {
            return 2;
        }
        Container in = paramPtr == 0 ? new Container() : containers.get(paramPtr);
        Container out = resultPtr == 0 ? new Container() : containers.get(resultPtr);
        int dot = name.lastIndexOf('.');
        ret[0] = answer(name.substring(0, dot), name.substring(dot + 1), in, out, target);
        return 0;
    }

    private long answer(String service, String method, Container in, Container out, String target) {
        switch (service) {
            case "telepathy.device.devicemgr":
                return deviceManager(method, out, target);
            case "telepathy.device.udevdiscovery":
                return discovery(method, out);
            case "telepathy.device.systemmgr":
                return systemManager(method, in, out);
            case "telepathy.device.dtcpmgr.client":
                return dtcpManager(method, in, out);
            case "telepathy.device.devcapture2":
                return deviceCapture(method, in, out);
            case "telepathy.device.dlnaproxy.client":
                return dlnaProxy(method, in, out);
            case "telepathy.device.portforward.client":
                return portForward(method, in, out);
            default:
                return 9; // not supported
        }
    }

    private long deviceManager(String method, Container out, String target) {
        Device device = device(target);
        if (!"GetDeviceInfo".equals(method) && !"GetDeviceInfo2".equals(method)) {
            return 9;
        }
        if (device == null) {
            return 6; // no entry
        }
        if ("GetDeviceInfo2".equals(method)) {
            if (device.gcmRegistrationId != null) {
                out.put("GCMRegistrationID", DATA, (device.gcmRegistrationId + "\0").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return 0;
        }
        out.put("UserFriendlyName", STRING, device.name);
        out.put("ModelName", STRING, device.model);
        out.put("IconCount", UINT32, 0L);
        out.put("MacAddrCount", UINT32, 0L);
        Container related = new Container();
        related.put("Count", UINT32, 1L);
        related.put("Type[0]", STRING, "DLNA");
        related.put("ID[0]", STRING, device.udn);
        out.put("RelatedIDs", TP_CONTAINER, related);
        out.put("CapabilityCount", UINT32, (long) device.capabilities.length);
        for (int i = 0; i < device.capabilities.length; i++) {
            out.put("Capability[" + i + "]", STRING, device.capabilities[i]);
        }
        return 0;
    }

    /**
     * Device discovery on the home network: Start and Stop run it; StartDiscovery reports each
     * device the relay reaches (OnDiscovered).
     */
    private long discovery(String method, Container out) {
        switch (method) {
            case "GetStatus":
                out.put("IsStarted", UINT32, discoveryStarted ? 1L : 0L);
                return 0;
            case "Start":
            case "Stop":
                discoveryStarted = "Start".equals(method);
                return 0;
            case "StartDiscovery":
                for (Device d : devices.values()) {
                    Container found = new Container();
                    found.put("DeviceID", DATA, TpBundle.TpAnyTimeID.strToByte(d.id));
                    found.put("Protocol", STRING, "Telepathy");
                    found.put("IpAddr", STRING, d.registrationHost);
                    found.put("PortNo", UINT32, (long) d.registrationPort);
                    sendEvent("telepathy.device.udevdiscovery", "OnDiscovered", found);
                }
                return 0;
            default: // EnableProtocol, Reset, StopDiscovery, Subscribe, Unsubscribe
                return 0;
        }
    }

    private long systemManager(String method, Container in, Container out) {
        Device device = device(in.id("DestNodeID"));
        switch (method) {
            case "SubscribeForP2PConnection":
            case "UnsubscribeForP2PConnection":
                return 0;
            case "GetAddP2PConnWorstTimeout":
                out.put("WorstTimeout", UINT32, 30000L);
                return 0;
            case "GetP2PConnectionState": {
                long n = 0;
                for (Device d : devices.values()) {
                    if (d.connected && (device == null || d == device)) {
                        out.put("DestNodeID[" + n + "]", DATA, TpBundle.TpAnyTimeID.strToByte(d.id));
                        out.put("State[" + n + "]", UINT32, 1L);
                        out.put("ResolvedType[" + n + "]", UINT32, d.p2pType);
                        out.put("Direction[" + n + "]", UINT32, 0L);
                        n++;
                    }
                }
                out.put("Count", UINT32, n);
                return 0;
            }
            case "AddP2PConnection":
                if (device == null) {
                    return 6;
                }
                device.connected = true;
                out.put("ResolvedType", UINT32, device.p2pType);
                out.put("Direction", UINT32, 0L);
                return 0;
            case "DeleteP2PConnection":
                if (device != null) {
                    device.connected = false;
                }
                return 0;
            default:
                return 9;
        }
    }

    private long dtcpManager(String method, Container in, Container out) {
        String stack = (String) in.get("DTCPStackName");
        switch (method) {
            case "IsAvailable":
                out.put("Available", UINT32, stacks.containsKey(stack) ? 2L : 0L);
                return 0;
            case "Load":
                stacks.put(stack, true);
                out.put("PluginInitializeRetCode", UINT32, 0L);
                return 0;
            case "Unload":
                stacks.remove(stack);
                out.put("PluginFinalizeRetCode", UINT32, 0L);
                return 0;
            case "GetDTCPStatus": {
                Device device = device(in.id("DeviceID"));
                if (device == null) {
                    return 6;
                }
                out.put("RARegistered", UINT32, device.captured ? 1L : 0L);
                if (device.captured) {
                    out.put("ExpireInfo", UINT32, 90L * 24 * 3600);
                }
                return 0;
            }
            default:
                return 9;
        }
    }

    private long deviceCapture(String method, Container in, Container out) {
        Device device = device(in.id("TargetDeviceID"));
        switch (method) {
            case "CaptureDevice":
            case "ReleaseDevice": {
                if (device == null) {
                    return 6;
                }
                boolean capture = "CaptureDevice".equals(method);
                device.captured = capture;
                long count = in.uint("SubsystemCount", 0);
                out.put("Result", UINT32, 0L);
                out.put("SubsystemCount", UINT32, count);
                for (long i = 0; i < count; i++) {
                    String type = (String) in.get("SubsystemType[" + i + "]");
                    if (capture) {
                        device.captureRequests.add(type);
                    }
                    out.put("SubsystemType[" + i + "]", STRING, type);
                    boolean dtcp = "DTCPRA".equals(type);
                    Container param = (Container) in.get("SubsystemParam[" + i + "]");
                    boolean loaded = dtcp && param != null && stacks.containsKey((String) param.get("DTCPStackName"));
                    out.put("SubsystemResult[" + i + "]", UINT32, !capture || loaded || !dtcp ? 0L : 3L);
                    if (capture && loaded) {
                        Container info = new Container();
                        info.put("DtcpDevID", STRING, device.id.substring(0, 10));
                        info.put("DtcpIDu", STRING, device.id.substring(24));
                        info.put("RSRegiCount", UINT32, 1L);
                        info.put("RSRegiHost[0]", STRING, device.registrationHost);
                        info.put("RSRegiPort[0]", UINT32, (long) device.registrationPort);
                        out.put("SubsystemParam[" + i + "]", TP_CONTAINER, info);
                    }
                }
                return 0;
            }
            case "GetCapturedDeviceList": {
                long n = 0;
                for (Device d : devices.values()) {
                    if (d.captured) {
                        out.put("DeviceID[" + n++ + "]", STRING, d.id);
                    }
                }
                out.put("Count", UINT32, n);
                return 0;
            }
            default:
                return 9;
        }
    }

    /** The connection type of a DLNA proxy connection (ConnectionType) over the P2P type the relay resolves. */
    private static long connectionType(Device device) {
        return device.p2pType == 4 ? 3 : device.p2pType == 2 ? 2 : 1;
    }

    private long dlnaProxy(String method, Container in, Container out) {
        Device device = device(in.id("DeviceID"));
        switch (method) {
            case "Start":
                out.put("RecommendedConnectRpcTimeout", UINT32, 30000L);
                return 0;
            case "Stop":
            case "Subscribe":
            case "Unsubscribe":
            case "UpdateVirtualDMSList":
                return 0;
            case "GetConnectionState":
            case "GetVirtualDMSInfo": {
                long n = 0;
                for (Device d : devices.values()) {
                    if (d.dlnaProxy != null && (device == null || d == device)) {
                        if ("GetConnectionState".equals(method)) {
                            out.put("DeviceID[" + n + "]", DATA, TpBundle.TpAnyTimeID.strToByte(d.id));
                            out.put("ConnectionState[" + n + "]", UINT32, 1L);
                            out.put("P2PConnectType[" + n + "]", UINT32, connectionType(d));
                        } else {
                            out.put("DeviceID[" + n + "]", DATA, TpBundle.TpAnyTimeID.strToByte(d.id));
                            out.put("UUID[" + n + "]", STRING, d.udn);
                            out.put("OriginalUUID[" + n + "]", STRING, d.udn);
                            out.put("LocationURLPort[" + n + "]", UINT32, (long) d.dlnaProxy.getLocalPort());
                            out.put("LocationURLPath[" + n + "]", STRING, d.dms.getPath());
                        }
                        n++;
                    }
                }
                out.put("Count", UINT32, n);
                return 0;
            }
            case "Connect": {
                if (device == null || device.dms == null) {
                    return 6;
                }
                if (device.dlnaProxy == null) {
                    try {
                        device.dlnaProxy = forward(device.dms.getHost(), device.dms.getPort());
                    } catch (IOException e) {
                        return 11;
                    }
                }
                out.put("P2PConnectType", UINT32, connectionType(device));
                Container connected = new Container();
                connected.put("DeviceID", DATA, TpBundle.TpAnyTimeID.strToByte(device.id));
                sendEvent("telepathy.device.dlnaproxy.client", "OnConnected", connected);
                Container created = new Container();
                created.put("DeviceID", DATA, TpBundle.TpAnyTimeID.strToByte(device.id));
                created.put("UUID", STRING, device.udn);
                created.put("OriginalUUID", STRING, device.udn);
                created.put("LocationURLPort", UINT32, (long) device.dlnaProxy.getLocalPort());
                created.put("LocationURLPath", STRING, device.dms.getPath());
                sendEvent("telepathy.device.dlnaproxy.client", "OnVirtualDMSCreated", created);
                return 0;
            }
            case "Disconnect":
                if (device != null && device.dlnaProxy != null) {
                    try {
                        device.dlnaProxy.close();
                    } catch (IOException e) {
                        // closed anyway
                    }
                    device.dlnaProxy = null;
                }
                return 0;
            default:
                return 9;
        }
    }

    /**
     * Port forwards: StartPortForward opens a loopback port that the relay carries to a port of
     * the device (its RemotePort) and answers it as BindPort; each is stopped by its description.
     */
    private long portForward(String method, Container in, Container out) {
        switch (method) {
            case "Start":
                return 0;
            case "Stop":
                for (String description : new ArrayList<>(portForwards.keySet())) {
                    closeQuietly(portForwards.remove(description));
                }
                return 0;
            case "StartPortForward": {
                Device device = device(in.id("DeviceID"));
                URL port = device == null ? null : device.ports.get((int) in.uint("RemotePort", 0));
                if (port == null) {
                    return 6;
                }
                try {
                    ServerSocket forwarded = forward(port.getHost(), port.getPort());
                    closeQuietly(portForwards.put((String) in.get("Description"), forwarded));
                    out.put("BindPort", UINT32, (long) forwarded.getLocalPort());
                    return 0;
                } catch (IOException e) {
                    return 11;
                }
            }
            case "StopPortForward": {
                ServerSocket forwarded = portForwards.remove((String) in.get("Description"));
                closeQuietly(forwarded);
                return forwarded == null ? 6 : 0;
            }
            default:
                return 9;
        }
    }

    private static void closeQuietly(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
    }

    /** A loopback port whose connections are carried to host:port (the relay's path to the device). */
    private static ServerSocket forward(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Socket device = new Socket(host, port);
                    pipe(client, device);
                    pipe(device, client);
                } catch (IOException e) {
                    // the proxy was closed, or the device did not answer this connection
                }
            }
        }, "RelayForward");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // one side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }, "RelayPipe");
        t.setDaemon(true);
        t.start();
    }
}
