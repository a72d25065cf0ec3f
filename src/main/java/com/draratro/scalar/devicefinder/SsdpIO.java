/*
 * Runs the SSDP side of device discovery over UDP multicast. For each chosen network interface it
 * opens two sockets: an unbound one for M-SEARCH, and one on port 1900 joined to the multicast
 * group for advertisements. Each socket gets its own receiver thread. sendForAll() sends an
 * M-SEARCH for every search target on every search socket and turns on packet analysis. analyze()
 * then parses replies and NOTIFY packets into DeviceInfo and hands them to the StatusProxy as
 * discovered or lost. sendForAll() sends nothing until setProperties() or setNwInterfaces() has
 * filled the socket maps.
 */
package com.draratro.scalar.devicefinder;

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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class SsdpIO {

    static final String TAG = SsdpIO.class.getSimpleName();

    /**
     * True when all targets are searched; NOTIFY packets are then accepted whatever their NT.
     */
    private boolean mIsStAll;

    /** Received packets are analyzed only while a search is requested */
    volatile boolean mIsSearchRequested = false;

    /**
     * createSocket() passes the negation of this flag to setLoopbackMode(), because in that call
     * true means loopback is disabled.
     */
    boolean mIsLoopbackEnabled = false;

    /**
     * MX value written into each M-SEARCH, copied from Properties without a range check here.
     */
    int mMX = 2;

    /**
     * Used as a set whose values are always true. After setProperties() it holds either only
     * "ssdp:all" or the chosen targets.
     */
    Map<String, Boolean> mStSet = new ConcurrentHashMap<String, Boolean>();

    /**
     * Keyed by interface name, with "SystemDefaultNIF" for the unbound default. These keys are
     * what resetNwInterfaces() recreates and what Properties copies.
     */
    final Map<String, MulticastSocket> mSearchSockets = new ConcurrentHashMap<String, MulticastSocket>();

    /**
     * Advertisement sockets, keyed the same way, on which NOTIFY packets arrive.
     */
    private final Map<String, MulticastSocket> mAdvSockets = new ConcurrentHashMap<String, MulticastSocket>();

    /* SSDP address */
    final static String ADDR = "239.255.255.250";

    final static int PORT = 1900;

    private final InetAddress mMcInetAddress;

    /**
     * Destination of every M-SEARCH packet.
     */
    final InetSocketAddress mMcSocketAddress;

    /**
     * Receive buffer size. A longer datagram is cut to this length, so analyze() never sees
     * headers past it.
     */
    private final static int RECEIVE_BUFFER = 1024;

    private final StatusProxy mProxy;

    private final EventEmitter mEmitter;

    SsdpIO(StatusProxy proxy, EventEmitter emitter) {
        try {
            mMcInetAddress = InetAddress.getByName(ADDR);
        } catch (UnknownHostException e) {
            // THIS SHOULD NOT HAPPEN
            throw new RuntimeException(e);
        }
        mMcSocketAddress = new InetSocketAddress(ADDR, PORT);

        // The proxy gets parsed discoveries and losses; the emitter gets only send failures.
        mProxy = proxy;
        mEmitter = emitter;
    }

    /**
     * Applies a Properties snapshot. Analysis is switched off until the next sendForAll(), and
     * every socket is closed and recreated for the new interface set.
     */
    void setProperties(Properties props) {
        mIsSearchRequested = false;
        mIsLoopbackEnabled = props.mIsLoopbackEnabled;
        mMX = props.mMX;

        /* No ST, ssdp:all or contains ssdp:all */
        mStSet.clear();
        // Example: an empty target set and {"ssdp:all", X} both collapse to just "ssdp:all", so
        // each interface then sends only ssdp:all searches.
        mIsStAll = props.mStSet.size() == 0
                || props.mStSet.containsKey(SearchTarget.ALL);
        if (mIsStAll) {
            mStSet.put(SearchTarget.ALL, true);
        } else {
            for (String st : props.mStSet.keySet()) {
                mStSet.put(st, true);
            }
        }

        // Sockets are rebuilt after mIsLoopbackEnabled is updated, so the new sockets take the new
        // loopback mode.
        setNwInterfaces(props.mNifSet);
    }

    /**
     * Closing a socket makes its blocked receive() throw, which ends that socket's receiver
     * thread.
     */
    void dispose() {
        mIsSearchRequested = false;

        for (MulticastSocket s : mSearchSockets.values()) {
            s.close();
        }
        mSearchSockets.clear();

        for (MulticastSocket s : mAdvSockets.values()) {
            s.close();
        }
        mAdvSockets.clear();
    }

    /**
     * Rebuilds both sockets on the current interfaces and returns false if any of them could not
     * be created.
     */
    boolean resetNwInterfaces() {
        /* Copy, since setNwInterfaces() clears mSearchSockets */
        return setNwInterfaces(new HashSet<String>(mSearchSockets.keySet()));
    }

    /**
     * Returns false if any socket for any interface failed. The sockets that were created stay
     * open and in use, and a failed socket simply has no entry in its map.
     */
    boolean setNwInterfaces(Set<String> nifs) {
        boolean success = true;

        /* Dispose before setNwInterfaces for once */
        dispose();

        Set<String> interfaces = new HashSet<String>(nifs);
        // An empty set falls back to a single unbound socket pair named "SystemDefaultNIF".
        if (nifs == null || nifs.size() == 0) {
            /* If no valid I/F is specified, system default is used */
            interfaces.add("SystemDefaultNIF");
        }

        /* Create socket */
        for (String name : interfaces) {
            // Each socket is created on its own, so one interface can end up with a search socket
            // but no advertisement socket, or the reverse.
            try {
                mSearchSockets.put(name, createSocket(name, false));
                DFLogger.d(TAG, "Created MCSocket for M-Search on " + name);
            } catch (IOException e) {
                DFLogger.w(TAG, "Failed to create MCSocket for M-Search on " + name);
                success = false;
            }

            try {
                mAdvSockets.put(name, createSocket(name, true));
                DFLogger.d(TAG, "Created MCSocket for Advertisement on " + name);
            } catch (IOException e) {
                DFLogger.w(TAG, "Failed to create MCSocket for Advertisement on " + name);
                success = false;
            }
        }

        return success;
    }

    /**
     * Starts the socket's receiver thread only after interface binding has succeeded. A failed
     * bind closes the socket and rethrows, so no thread is left on it.
     */
    private MulticastSocket createSocket(String name, boolean isAdv) throws IOException {
        final MulticastSocket socket;
        if (isAdv) {
            socket = new MulticastSocket(PORT);/* advertisements arrive on the SSDP port */
            // A failed group join is only logged: the socket is still returned and keeps receiving
            // unicast traffic on port 1900.
            try {
                socket.joinGroup(mMcInetAddress);
            } catch (IOException e) {
                DFLogger
                        .w(TAG, "Failed to join Multicast group. Advertisement will not be received.");
            }
        } else {
            // An ephemeral port is enough here, because SSDP search responses are sent unicast
            // back to the sender's address and port.
            socket = new MulticastSocket();
        }
        socket.setLoopbackMode(!mIsLoopbackEnabled);

        /* The system default interface is not bound explicitly */
        if (name != null && name.length() != 0 && !"SystemDefaultNIF".equals(name)) {
            try {
                final NetworkInterface nif = NetworkInterface.getByName(name);
                // getByName() returns null for an unknown name; throwing here lets the caller
                // count the interface as failed.
                if (nif == null) {
                    throw new IOException("Interface not found: " + name);
                }
                socket.setNetworkInterface(nif);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        /* Launch receiver/analyzer */
        receive(socket);

        return socket;
    }

    /**
     * Thread to receive and process packet. 1 socket provides 1 thread.
     */
    private void receive(final MulticastSocket soc) {

        // The timeout of 0 blocks forever, so the loop ends only when receive() throws, as it does
        // once dispose() closes the socket.
        new Thread() {
            @Override
            public void run() {
                final byte[] buf = new byte[RECEIVE_BUFFER];

                try {
                    soc.setSoTimeout(0);
                    while (true) {
                        /* Don't reuse the packet. */
                        final DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        // All packets share buf, so each packet must be decoded before the next
                        // receive(). It is, because analyze() runs on this same thread.
                        soc.receive(packet);

                        // Packets that arrive before sendForAll(), or after setProperties() or
                        // dispose(), are still read, which keeps the socket drained, but they are
                        // discarded.
                        if (mIsSearchRequested) {
                            final NetworkInterface ni = soc.getNetworkInterface();
                            analyze(packet, ni);
                        }
                    }
                } catch (InterruptedIOException e) {
                    DFLogger.v(TAG, "Socket closed.");
                } catch (IOException e) {
                    DFLogger.v(TAG, "IO Exception, maybe Socket closed.");
                }
            }
        }.start();
    }

    /**
     * Analysis is enabled first, so replies that arrive quickly are not dropped. Each target and
     * socket pair gets its own sender thread; for example, 2 targets on 3 interfaces start 6
     * threads that send 18 packets.
     */
    void sendForAll() {
        mIsSearchRequested = true;

        try {
            for (String st : mStSet.keySet()) {
                final byte[] data = MessageProcessor.createMessage(mMX, st);
                for (Map.Entry<String, MulticastSocket> entry : mSearchSockets.entrySet()) {
                    send(entry, st, data);
                }
            }

        } catch (UnsupportedEncodingException e) {
            /* UTF-8 must be supported */
            throw new UnsupportedOperationException("UTF-8 encoding must be supported");
        }
    }

    /**
     * Sends the same packet three times, at about 0, 100 and 300 ms, because any single UDP
     * datagram may be lost.
     */
    private void send(final Map.Entry<String, MulticastSocket> entry, String st, final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final DatagramPacket packet = new DatagramPacket(data, data.length,
                            mMcSocketAddress);
                    sendPacket(entry, packet);
                    Thread.sleep(100);/* 0.1sec */

                    sendPacket(entry, packet);
                    Thread.sleep(200);/* 0.2sec */

                    sendPacket(entry, packet);

                } catch (IllegalArgumentException e) {
                    /* DatagramPacket() failed */
                    DFLogger.w(TAG, "Failed to create DatagramPacket: " + entry.getKey());
                    return;
                } catch (InterruptedException e) {
                    // An interrupt skips the remaining repeats.
                    DFLogger.v(TAG, "Sender thread interrupted: " + entry.getKey());
                }
            }
        }.start();
    }

    /**
     * Only a SocketException, such as the one from sending on a closed socket, reaches
     * onFailedToSend(); other IOExceptions are only logged.
     */
    final void sendPacket(Map.Entry<String, MulticastSocket> entry, DatagramPacket p) {
        try {
            entry.getValue().send(p);
            DFLogger.v(TAG, "Sent M-Search: " + entry.getKey());

        } catch (SocketException e) {
            DFLogger.w(TAG, "Failed to send DatagramPacket: " + entry.getKey());
            mEmitter.onFailedToSend(entry.getKey());

        } catch (IOException e) {
            DFLogger.w(TAG, "IO Exception: " + entry.getKey());
        }
    }

    final void analyze(DatagramPacket packet, NetworkInterface ni) {

        String message;
        try {
            // Only getLength() bytes are decoded, because the shared buffer may still hold bytes
            // from a longer earlier packet.
            message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DFLogger.v(TAG, "Failed to decode message: Unsupported encoding.");
            return;
        }

        if (message.startsWith("M-SEARCH")) {
            /* M-Search requests are not answered */
            return;

        }

        String nts = null;
        final boolean isNotify = message.startsWith("NOTIFY");

        if (isNotify) {
            nts = MessageProcessor.findValue(message, "NTS");
        }

        // A search response never sets nts, so it counts as alive. A NOTIFY is lost only when its
        // NTS is exactly ssdp:byebye.
        final boolean isAlive = nts == null || !nts.equals("ssdp:byebye");
        final String cacheControl;
        String loc = null;

        if (isAlive) {
            cacheControl = MessageProcessor.findValue(message, "CACHE-CONTROL");
            loc = MessageProcessor.findValue(message, "LOCATION");
        } else {
            cacheControl = null;
        }

        final String usn = MessageProcessor.findValue(message, "USN");
        final String uuid = MessageProcessor.findUuidFromUSN(usn);

        final String st;
        if (isAlive) {
            // Search responses carry the target in ST, and NOTIFY packets carry it in NT.
            st = MessageProcessor.findValue(message, isNotify ? "NT" : "ST");
        } else {
            st = null;
        }

        final String server = MessageProcessor.findValue(message, "SERVER");

        final int maxage;

        if (isAlive) {
            // An alive packet needs LOCATION, a USN starting with uuid:, an ST or NT, SERVER and a
            // numeric max-age. For example, "max-age=1800" gives 1800, while "no-cache" gives -1
            // and the packet is dropped.
            maxage = MessageProcessor.findMaxAgeFromCacheControl(cacheControl);
            if (loc == null || usn == null || st == null || server == null || uuid == null
                    || maxage == -1) {
                return;
            }

            // Search responses skip this check; only NOTIFY targets are filtered against the
            // configured set.
            if (isNotify && !mIsStAll && !mStSet.containsKey(st)) {
                /*
                 * If the NT of a NOTIFY packet is not in mStSet, discard the packet.
                 */
                return;
            }

        } else {
            // A byebye needs only a uuid; loc and st stay null in the DeviceInfo.
            maxage = -1;
            if (uuid == null) {
                return;
            }
        }

        // A null interface or name is reported as "SystemDefaultNIF", the same key the socket maps
        // use for the default interface.
        final String ifcName = ni == null ? null : ni.getName();
        final DeviceInfo deviceInfo = new DeviceInfo(
                (ifcName == null ? "SystemDefaultNIF" : ifcName), usn, uuid, loc, server,
                st);

        // This runs on the socket's receiver thread, so proxy callbacks can arrive on several
        // threads at once, one per socket.
        if (isAlive) {
            DFLogger.v(TAG, "Received alive packet from " + uuid);
            DFLogger.v(TAG, "MaxAge: " + maxage);
            mProxy.onDiscovered(deviceInfo, maxage, message);

        } else {/* byebye */
            DFLogger.v(TAG, "Received byebye packet from " + uuid);
            mProxy.onLost(uuid, message);
        }
    }

}
