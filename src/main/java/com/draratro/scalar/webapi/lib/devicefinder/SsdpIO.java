package com.draratro.scalar.webapi.lib.devicefinder;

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
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class performs I/O actions for SSDP.
 */
class SsdpIO {

    final static String TAG    = SsdpIO.class.getSimpleName();

    private final InetAddress mMcInetAddress;
    private final InetSocketAddress mMcSocketAddress;
    private static final int RECEIVE_BUFFER = 1024;

    private final StatusProxy mProxy;
    private final EventEmitter mEmitter;

    /** True if search process is activated. */
    volatile boolean mIsSearchRequested = false;
    /** State of loopback property. */
    boolean mIsLoopbackEnabled = false;
    /** State of MX property. */
    int mMX = UpnpDeviceFinderCore.DEFAULT_MX;
    /** State of ST set property. */
    Map<String, Boolean> mStSet = new ConcurrentHashMap<String, Boolean>();

    /** MulticastSocket to send M-searches and receive its response. */
    final Map<String, MulticastSocket> mSearchSockets = new ConcurrentHashMap<String, MulticastSocket>();

    /** MulticastSocket to receive Advertisements. */
    private final Map<String, MulticastSocket> mAdvSockets = new ConcurrentHashMap<String, MulticastSocket>();

    private ScheduledExecutorService mScheduledExecutor;

    /** True if "ssdp:all" is contained in ST set. */
    private boolean mIsStAll;
    private final Object mExecutorLock = new Object();


    /**
     * Constructor.
     * @param proxy {@link StatusManager} instance.
     * @param ee {@link EventEmitter} instance.
     */
    SsdpIO(StatusProxy proxy, EventEmitter ee) {

        try {
            mMcInetAddress = InetAddress.getByName(UpnpDeviceFinderCore.SSDP_MC_ADDRESS);
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        mMcSocketAddress = new InetSocketAddress(UpnpDeviceFinderCore.SSDP_MC_ADDRESS, UpnpDeviceFinderCore.SSDP_PORT);

        mProxy = proxy;
        mEmitter = ee;
    }


    /**
     * Set properties.
     * Note: This must be called once before {@link #setNwInterfaces(Set)} is called.
     * @param prop Property set to set.
     */
    void setProperties(Properties prop) {

        // set to false even if search request is already requested.
        mIsSearchRequested = false;
        mIsLoopbackEnabled = prop.mIsLoopbackEnabled;
        mMX = prop.mMX;

        mStSet.clear();
        mIsStAll = prop.mStSet.size() == 0 || prop.mStSet.containsKey("ssdp:all");
        if (mIsStAll) {
            mStSet.put("ssdp:all", Boolean.TRUE);
        } else {
            Set<String> keys = prop.mStSet.keySet();
            for (String key : keys) {
                mStSet.put(key, Boolean.TRUE);
            }
        }

        setNwInterfaces(prop.mNifSet);
    }


    /**
     * Dispose this instance.
     */
    void dispose() {

        mIsSearchRequested = false;
        for (MulticastSocket sock : mSearchSockets.values()) {
            sock.close();
        }
        mSearchSockets.clear();

        disposeExecutor();

        for (MulticastSocket sock : mAdvSockets.values()) {
            sock.close();
        }
        mAdvSockets.clear();
    }


    /**
     * Dispose M-Search Executor.
     */
    private void disposeExecutor() {
        synchronized (mExecutorLock) {
            if (mScheduledExecutor != null) {
                mScheduledExecutor.shutdown();
                mScheduledExecutor.shutdownNow();
                mScheduledExecutor = null;
            }
        }
    }


    /**
     * Reset network interfaces.
     * @return True if all NIFs were successfully set; false otherwise.
     */
    boolean resetNwInterfaces() {

        // if current nwifs is empty, use system default interface.
        Set<String> nifs = new HashSet<String>(mSearchSockets.keySet());
        return setNwInterfaces(nifs);
    }


    /**
     * Refresh sockets (create pair of interface to socket) with specified network interfaces.
     * Callers must set property by {@link #setProperties(Properties)} before this method is called.
     *
     * @param nifs Set of network interface names. Null or empty means the system default interface.
     * @return True if all NIFs were successfully set; false otherwise.
     */
    private boolean setNwInterfaces(Set<String> nifs) {

        boolean result = true;

        dispose();

        Set<String> nifSet;
        if (nifs == null || nifs.size() == 0) {
            nifSet = new HashSet<String>(1);
            nifSet.add(UpnpDeviceFinderCore.SYSTEM_DEFAULT_NIF);
        } else {
            nifSet = new HashSet<String>(nifs);
        }

        // create MCSocket for each network interface for M-Search
        for (String nif : nifSet) {
            try {
                mSearchSockets.put(nif, createSocket(nif, false));
                DFLogger.d(TAG, "Created MCSocket for M-Search on " + nif);
            } catch (IOException e) {
                DFLogger.w(TAG, "Failed to create MCSocket for M-Search on " + nif);
                result = false;
            }

            try {
                mAdvSockets.put(nif, createSocket(nif, true));
                DFLogger.d(TAG, "Created MCSocket for Advertisement on " + nif);
            } catch (IOException e) {
                DFLogger.w(TAG, "Failed to create MCSocket for Advertisement on " + nif);
                result = false;
            }
        }

        synchronized (mExecutorLock) {
            disposeExecutor();
            mScheduledExecutor = Executors.newScheduledThreadPool(mSearchSockets.size());
        }

        return result;
    }


    /**
     * Create {@link MulticastSocket}.
     *
     * @param nifName Network interface name.
     * @param isPort1900 True if this socket use port 1900; false otherwise.
     * @return Created MulticastSocket.
     * @throws IOException An I/O error occurred while creating the socket.
     */
    private MulticastSocket createSocket(String nifName, boolean isPort1900) throws IOException {

        MulticastSocket mcSocket;

        if (isPort1900) {
            mcSocket = new MulticastSocket(UpnpDeviceFinderCore.SSDP_PORT);
            try {
                mcSocket.joinGroup(mMcInetAddress);
            } catch (IOException e) {
                DFLogger.w(TAG, "Failed to join Multicast group. Advertisement will not be received.");
            }
        } else {
            mcSocket = new MulticastSocket();
        }

        mcSocket.setLoopbackMode(!mIsLoopbackEnabled);

        if (nifName != null && nifName.length() != 0 && !UpnpDeviceFinderCore.SYSTEM_DEFAULT_NIF.equals(nifName)) {
            NetworkInterface nif = NetworkInterface.getByName(nifName);
            if (nif == null) {
                mcSocket.close();
                throw new IOException("Interface not found: " + nifName);
            }

            try {
                mcSocket.setNetworkInterface(nif);
            } catch (IOException e) {
                mcSocket.close();
                throw e;
            }
        }

        receive(mcSocket);

        return mcSocket;
    }


    /**
     * Start receiving.
     * @param mcSocket Multicast socket to receive from.
     */
    private void receive(final MulticastSocket mcSocket) {

        Thread runner = new Thread() {
            @Override
            public void run() {

                final byte[] buffer = new byte[RECEIVE_BUFFER];

                try {

                    // set to loop forever.
                    mcSocket.setSoTimeout(0);

                    DatagramPacket packet;
                    while (true) {
                        packet = new DatagramPacket(buffer, RECEIVE_BUFFER);
                        mcSocket.receive(packet);

                        if (mIsSearchRequested) {
                            NetworkInterface nif = mcSocket.getNetworkInterface();
                            analyze(packet, nif);
                        }
                    }
                } catch (InterruptedIOException e) {
                    DFLogger.v(TAG, "Socket closed.");
                } catch (IOException e) {
                    DFLogger.v(TAG, "IO Exception, maybe Socket closed.");
                }
            }
        };
        runner.start();
    }


    /**
     * Send M-Search discovery packet to all interfaces.
     */
    void sendForAll() {

        mIsSearchRequested = true;

        try {
            Set<String> ststrs = mStSet.keySet();
            for (String st : ststrs) {
                byte[] msearch = MessageProcessor.createMessage(mMX, st);

                Set<Entry<String, MulticastSocket>> entries = mSearchSockets.entrySet();
                for (Entry<String, MulticastSocket> entry : entries) {
                    send(entry, msearch);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("UTF-8 encoding must be supported");
        }
    }


    /**
     * Send packet.
     * @param socketEntry Entry set of interface name and socket to send.
     * @param data UTF-8 encoded data to send.
     */
    private void send(final Entry<String, MulticastSocket> socketEntry, byte[] data) {

        synchronized (mExecutorLock) {

            if (mScheduledExecutor != null) {

                Runnable task;
                try {
                    final DatagramPacket packet = new DatagramPacket(data, data.length, mMcSocketAddress);
                    task = new Runnable() {
                        @Override
                        public void run() {
                            sendPacket(socketEntry, packet);
                        }
                    };
                } catch (IllegalArgumentException e) {
                    DFLogger.w(TAG, "Failed to create DatagramPacket: " + socketEntry.getKey());
                    return;
                }

                try {
                    // M-SEARCH, first
                    mScheduledExecutor.execute(task);

                    // M-SEARCH, after 100ms
                    mScheduledExecutor.schedule(task, 100, TimeUnit.MILLISECONDS);

                    // M-SEARCH, after 300ms
                    mScheduledExecutor.schedule(task, 300, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    DFLogger.d(TAG, "M-Search executor is already shutdown.");
                }
            } else {
                DFLogger.d(TAG, "M-Search executor is already disposed.");
            }
        }
    }


    /**
     * Send packet.
     * @param entry Entry set of interface name and socket to send.
     * @param packet Packet to send.
     */
    final void sendPacket(Entry<String, MulticastSocket> entry, DatagramPacket packet) {

        try {
            entry.getValue().send(packet);
            DFLogger.v(TAG, "Sent M-Search: " + entry.getKey());
        } catch (SocketException e) {
            DFLogger.w(TAG, "Failed to send DatagramPacket: " + entry.getKey());

            mEmitter.onFailedToSend(entry.getKey());
        } catch (IOException e) {
            DFLogger.w(TAG, "IO Exception: " + entry.getKey());
        }
    }


    /**
     * Analyze UDP packet.
     * @param packet Received packet.
     * @param nif Socket Network interface.
     */
    final void analyze(DatagramPacket packet, NetworkInterface nif) {

        String message;
        try {
            // Analyze received packet
            message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            DFLogger.v(TAG, "Failed to decode message: Unsupported encoding.");
            return;
        }

        // ignore M-SEARCH message
        if (message.startsWith("M-SEARCH")) {
            return;
        }

        boolean isNotify = message.startsWith("NOTIFY");

        Map<String, List<String>> map = MessageProcessor.parseMessageHeaderFields(message);
        String type = null;
        if (isNotify) {
            type = MessageProcessor.findFirstValue(map, "NTS");
        }

        String location = null;
        String usn;
        String uuid;
        String st = null;
        String server = null;
        int maxage = -1;

        boolean isByeByeMessage = (type != null && type.equals("ssdp:byebye"));

        if (!isByeByeMessage) {
            location = MessageProcessor.findFirstValue(map, "LOCATION");
        }

        usn = MessageProcessor.findFirstValue(map, "USN");
        uuid = MessageProcessor.findUuidFromUSN(usn);

        if (!isByeByeMessage) {
            st = MessageProcessor.findFirstValue(map, (isNotify) ? "NT" : "ST");
            server = MessageProcessor.findFirstValue(map, "SERVER");
            String maxageStr = MessageProcessor.findFirstValue(map, "CACHE-CONTROL");
            maxage = MessageProcessor.findMaxAgeFromCacheControl(maxageStr);

            if (location == null || usn == null || st == null || server == null || uuid == null || maxage == -1) {
                // Ignore invalid message.
                return;
            }

            if (isNotify && mIsStAll == false && mStSet.containsKey(st) == false) {
                // Ignore if "ssdp:all" is NOT set and all filtered ST is not included.
                return;
            }
        } else if (uuid == null) {
            return;
        }

        // set current nif to NetworkInterface field
        String nifName = null;
        if (nif != null) {
            nifName = nif.getName();
        }
        if (nifName == null) {
            nifName = UpnpDeviceFinderCore.SYSTEM_DEFAULT_NIF;
        }

        DeviceInfo deviceInfo = new DeviceInfo(nifName, usn, uuid, location, server, st, message);

        if (!isByeByeMessage) {
            DFLogger.v(TAG, "Received alive packet from " + uuid);
            DFLogger.v(TAG, "MaxAge: " + maxage);

            mProxy.onDiscovered(deviceInfo, maxage, message);
        } else {
            DFLogger.v(TAG, "Received byebye packet from " + uuid);

            mProxy.onLost(uuid, message);
        }
    }
}
