/*
 * Sends SSDP M-SEARCH requests and listens for replies and announcements on each chosen network
 * interface, turning valid ones into alive or byebye events for the DeviceCache. applyProperties
 * copies settings and calls start, which closes everything and then opens, per interface, one send
 * socket and one group-joined socket on port 1900, each with its own receiver thread, plus a
 * scheduler. search then marks the searcher active and queues each target on each send socket
 * three times. Receiver threads drop packets while searching is false, and executor is guarded by
 * lock.
 */
package ssdp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SsdpSearcher {
    /**
     * Shared with receiver threads: false makes them read and discard packets, true lets
     * handleMessage run.
     */
    public boolean searching = false;
    public boolean loopbackMode = false;
    /**
     * When true, NOTIFY messages for any target are accepted; search responses are never filtered
     * by target.
     */
    public boolean searchAll;
    public int mx = 2;
    public Map<String, Boolean> searchTargets = new ConcurrentHashMap<String, Boolean>();

    /**
     * Send sockets keyed by interface name or "SystemDefaultNIF"; search responses arrive on these
     * same sockets.
     */
    public final Map<String, MulticastSocket> searchSockets = new ConcurrentHashMap<String, MulticastSocket>();

    public final DeviceCache cache;

    public final DiscoveryListener listener;

    public static final String TAG = "h";
    /**
     * Receive buffer size; DatagramPacket.receive cuts longer datagrams to this length, losing
     * their tail.
     */
    public final static int PACKET_SIZE = 1024;

    /**
     * Runs the timed sends; null after shutdownExecutor, and read or replaced only under lock.
     */
    public ScheduledExecutorService executor;

    public final Object lock = new Object();

    /**
     * Sockets bound to port 1900 that joined the multicast group, keyed like searchSockets, to
     * hear NOTIFY messages.
     */
    public final Map<String, MulticastSocket> advertSockets = new ConcurrentHashMap<String, MulticastSocket>();

    public final InetAddress multicastAddress;
    public final InetSocketAddress multicastSocketAddress;

    public SsdpSearcher(DeviceCache cache, DiscoveryListener listener) {
        try {
            this.multicastAddress = InetAddress.getByName("239.255.255.250");
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        // The property is read once here, so changing it later has no effect on this instance.
        this.multicastSocketAddress = searchAddress();

        this.cache = cache;
        this.listener = listener;
    }

    /**
     * Where M-SEARCH requests go: the SSDP multicast group, unless the setting
     * {@link #SEARCH_ADDRESS_SETTING} (a system property, "host:port") names another address.
     */
    public static final String SEARCH_ADDRESS_SETTING = "ssdp.search.address";

    static InetSocketAddress searchAddress() {
        final String setting = System.getProperty(SEARCH_ADDRESS_SETTING);
        // Splits at the last colon, so "localhost:1901" gives host localhost and port 1901; a port
        // that is not a number throws NumberFormatException out of the constructor.
        if (setting == null || setting.lastIndexOf(':') < 0) {
            return new InetSocketAddress("239.255.255.250", 1900);
        }
        final int colon = setting.lastIndexOf(':');
        return new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
    }

    public final void handleMessage(DatagramPacket pkt, NetworkInterface nif) {
        String message = null;
        try {
            // Only the received length is decoded, since the buffer is reused for every packet on
            // this socket.
            message = new String(pkt.getData(), 0, pkt.getLength(), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            SsdpLogger.verbose(TAG, "Failed to decode message: Unsupported encoding.");
            return;
        }

        // Search requests from other control points reach the group-joined sockets and describe no
        // device, so they are ignored.
        if (message.startsWith("M-SEARCH")) {
            return;
        }

        // Anything that is not a NOTIFY is treated as a search response.
        boolean notification = message.startsWith("NOTIFY");

        Map<String, List<String>> headers = SsdpMessages.parseHeaders(message);
        boolean alive = true;

        String nts = null;
        if (notification) {
            nts = SsdpMessages.getHeader(headers, "NTS");
        }

        // Only a NOTIFY with NTS ssdp:byebye counts as a departure; other NTS values, such as
        // ssdp:alive, stay alive.
        if (nts != null && nts.equals("ssdp:byebye")) {
            alive = false;
        }

        String location = null;
        if (alive) {
            location = SsdpMessages.getHeader(headers, "LOCATION");
        }

        String usn = SsdpMessages.getHeader(headers, "USN");
        String uuid = SsdpMessages.parseUuid(usn);
        String searchTarget = null;
        if (alive) {
            // Responses carry the target in ST and notifications in NT.
            searchTarget = SsdpMessages.getHeader(headers, notification ? "NT" : "ST");
        }

        String server = SsdpMessages.getHeader(headers, "SERVER");
        int maxAge = -1;

        if (alive) {
            maxAge = SsdpMessages.parseMaxAge(SsdpMessages.getHeader(headers, "CACHE-CONTROL"));
            // An alive message needs every field and a max-age, and a NOTIFY, while not searching
            // all, needs a requested target: a MediaRenderer NOTIFY while only MediaServer is
            // searched is dropped.
            if (location == null || usn == null || searchTarget == null
                    || server == null || uuid == null || maxAge == -1
                    || (notification && !searchAll && !searchTargets.containsKey(searchTarget))) {
                return;
            }
        } else {
            // A byebye needs only a parsable uuid.
            if (uuid == null) {
                return;
            }
        }

        String nifName = nif == null ? null : nif.getName();
        // A null interface or name is reported as "SystemDefaultNIF", the same key start uses for
        // the default interface.
        if (nifName == null) {
            nifName = "SystemDefaultNIF";
        }

        DeviceInfo2 device = new DeviceInfo2(nifName, usn, uuid, location, server, searchTarget, message);
        if (alive) {
            SsdpLogger.verbose(TAG, "Received alive packet from " + uuid);
            SsdpLogger.verbose(TAG, "MaxAge: " + maxAge);
            // Byebye events pass only the uuid, so the DeviceInfo2 built above reaches the cache
            // only for alive events.
            cache.onDeviceAlive(device, maxAge, message);
        } else {
            SsdpLogger.verbose(TAG, "Received byebye packet from " + uuid);
            cache.onDeviceLost(uuid, message);
        }
    }

    public final MulticastSocket createSocket(String nifName, boolean joinGroup) throws IOException {
        MulticastSocket socket = null;

        if (joinGroup) {
            // Advertisement sockets bind the SSDP port so group NOTIFY traffic reaches them; if
            // joining fails, the socket is still returned and used.
            socket = new MulticastSocket(1900);
            try {
                socket.joinGroup(multicastAddress);
            } catch (IOException e) {
                SsdpLogger.warn(TAG, "Failed to join Multicast group. Advertisement will not be received.");
            }
        } else {
            // Send sockets take any free port, which is where unicast search responses come back.
            socket = new MulticastSocket();
        }

        // Java's setLoopbackMode(true) disables loopback, so the flag is negated: loopbackMode
        // true lets this host receive its own multicast.
        socket.setLoopbackMode(!loopbackMode);
        // "SystemDefaultNIF" or an empty name leaves the choice of interface to the system.
        if (nifName != null && nifName.length() != 0 && !"SystemDefaultNIF".equals(nifName)) {
            NetworkInterface nif = NetworkInterface.getByName(nifName);
            if (nif == null) {
                throw new IOException("Interface not found: " + nifName);
            }
            socket.setNetworkInterface(nif);
        }

        // Each socket gets its receiver thread before it is returned; the thread ends when the
        // socket is closed.
        startReceiver(socket);

        return socket;
    }

    public void stop() {
        // Cleared first, so receiver threads discard anything still arriving while the sockets
        // close.
        searching = false;

        for (MulticastSocket socket : searchSockets.values()) {
            // Closing makes the blocked receive throw, which ends that socket's receiver thread.
            socket.close();
        }
        searchSockets.clear();

        shutdownExecutor();

        for (MulticastSocket socket : advertSockets.values()) {
            socket.close();
        }
        advertSockets.clear();
    }

    public final void shutdownExecutor() {
        // Under lock, so sendSearchRequest never sees an executor midway through shutdown; queued
        // sends at 100 and 300 ms are discarded.
        synchronized(lock) {
            if (executor != null) {
                executor.shutdown();
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    public final void startReceiver(final MulticastSocket socket) {
        Thread receiver = new Thread() {
          @Override
          public void run() {
                  byte[] buf = new byte[PACKET_SIZE];
                  try {
                      // Timeout 0 makes receive block indefinitely; the loop ends only through an
                      // exception, normally from close.
                      socket.setSoTimeout(0);
                      while (true) {
                          DatagramPacket packet = new DatagramPacket(buf, buf.length);
                          socket.receive(packet);

                          // Packets keep being read while idle but are handled only while
                          // searching.
                          if (!searching) {
                              continue;
                          }
                          NetworkInterface nif = socket.getNetworkInterface();
                          // Runs on this receiver thread, which finishes decoding before the
                          // buffer is reused for the next packet.
                          handleMessage(packet, nif);
                      }
                  } catch (InterruptedIOException e) {
                      SsdpLogger.verbose(TAG, "Socket closed.");
                  } catch (IOException e) {
                      SsdpLogger.verbose(TAG, "IO Exception, maybe Socket closed.");
                  }
              }
        };

        receiver.start();
    }

    public boolean restartSearch() {
        // Copies the keys first because start calls stop, which empties searchSockets.
        return start(new HashSet<String>(searchSockets.keySet()));
    }

    public final void sendSearchRequest(Map.Entry<String, MulticastSocket> socketInfo, byte[] buffer) {
        synchronized(lock) {
            // No executor means start has not run or stop has run, so nothing is sent.
            if (executor == null) {
                SsdpLogger.debug(TAG, "M-Search executor is already disposed.");
                return;
            }
            try {
                // Every copy goes to multicastSocketAddress: the group, or the address named by
                // the setting.
                final DatagramPacket pkt = new DatagramPacket(buffer, buffer.length, multicastSocketAddress);
                final Map.Entry<String, MulticastSocket> nif = socketInfo;

                Runnable task = new Runnable() {
                    public void run() {
                        sendDatagram(nif, pkt);
                    }
                };

                // Send the M-Search three times: now, after 100ms and after 300ms
                try {
                    // All three tasks share one packet object, so one call sends three datagrams
                    // on one interface.
                    executor.execute(task);
                    executor.schedule(task, 100, TimeUnit.MILLISECONDS);
                    executor.schedule(task, 300, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    SsdpLogger.debug(TAG, "M-Search executor is already shutdown.");
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Thrown when the packet cannot be built for the destination; the key names the
                // interface.
                SsdpLogger.warn(TAG, "Failed to create DatagramPacket: " + socketInfo.getKey());
                return;
            }
        }
    }

    public void search() {
        // Set before sending, so replies that arrive early are handled rather than discarded.
        searching = true;
        try {
            // One request per target per send socket: two targets on two interfaces give four
            // calls and twelve datagrams.
            for (String searchTarget : searchTargets.keySet()) {
                byte[] message = SsdpMessages.buildSearchRequest(mx, searchTarget);
                for (Map.Entry<String, MulticastSocket> socketInfo : searchSockets.entrySet()) {
                    sendSearchRequest(socketInfo, message);
                }
            }
        } catch (UnsupportedEncodingException e) { /*Will not happened*/
            throw new UnsupportedOperationException("UTF-8 encoding must be supported");
        }
    }

    public final void sendDatagram(Map.Entry<String, MulticastSocket> socketInfo, DatagramPacket packet) {
        try {
            socketInfo.getValue().send(packet);
            SsdpLogger.verbose(TAG, "Sent M-Search: " + socketInfo.getKey());
        } catch (SocketException e) {
            SsdpLogger.warn(TAG, "Failed to send DatagramPacket: " + socketInfo.getKey());
            listener.onInterfaceError(socketInfo.getKey());
        } catch (IOException e) {
            SsdpLogger.warn(TAG, "IO Exception: " + socketInfo.getKey());
        }
    }

    public final boolean start(Set<String> nifs) {
        stop();

        boolean success = true;
        // No interfaces means one socket pair on the default interface, under "SystemDefaultNIF".
        if (nifs == null || nifs.size() == 0) {
            nifs = new HashSet<String>(1);
            nifs.add("SystemDefaultNIF");
        } else {
            // Copied, so the caller's set is left alone.
            nifs = new HashSet<String>(nifs);
        }
        for (String nif : nifs) {
            try {
                // A failing interface is logged and skipped; the others still get sockets, and the
                // method returns false.
                searchSockets.put(nif, createSocket(nif, false));
                SsdpLogger.debug(TAG, "Created MCSocket for M-Search on " + nif);
            } catch (IOException e) {
                SsdpLogger.warn(TAG, "Failed to create MCSocket for M-Search on " + nif);
                success = false;
            }

            try {
                advertSockets.put(nif, createSocket(nif, true));
                SsdpLogger.debug(TAG, "Created MCSocket for Advertisement on " + nif);
            } catch (IOException e) {
                SsdpLogger.warn(TAG, "Failed to create MCSocket for Advertisement on " + nif);
                success = false;
            }
        }
        synchronized(lock) {
            shutdownExecutor();

            // One scheduler thread per send socket actually created; searching stays false until
            // search is called.
            this.executor = Executors.newScheduledThreadPool(searchSockets.size());
        }
        return success;
    }

    public void applyProperties(SearchOptions so) {
        // Stops packet handling until search is called again.
        this.searching = false;
        this.loopbackMode = so.loopbackMode;
        this.mx = so.mx;
        this.searchTargets.clear();

        // An empty target map means search all: SearchOptions turns a lone "ssdp:all" into an
        // empty map, and both cases leave "ssdp:all" as the only target sent.
        searchAll = so.searchTargets.size() == 0 || so.searchTargets.containsKey("ssdp:all");
        if (searchAll) {
            searchTargets.put("ssdp:all", true);
        } else {
            for (String key : so.searchTargets.keySet()) {
                this.searchTargets.put(key, true);
            }
        }

        // Reopens all sockets on the options' uuids as interface names; search must follow to send
        // requests.
        start(so.uuids);
    }
}
