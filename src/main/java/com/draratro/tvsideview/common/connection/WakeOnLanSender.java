/*
 * Sends a Wake-on-LAN magic packet for a MAC address as a UDP broadcast. sendWakeOnLan validates
 * the MAC and builds the packet on the caller's thread. It then hands the send to a new thread,
 * which binds a socket to the given local address and tries the secondary port if the primary one
 * cannot be bound.
 */
package com.draratro.tvsideview.common.connection;

import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WakeOnLanSender {

    public static final String TAG = "p";

    public static final Integer BROADCAST_PORT = 2304;
    public static final int PORT_PRIMARY = 50152;
    public static final int PORT_SECONDARY = 50252;
    public static final int MAC_LENGTH = 6;
    public static final int MAGIC_REPEAT_COUNT = 16;
    public static final String BROADCAST_ADDRESS = "255.255.255.255";
    public static final String HEX_PAIR_PATTERN = "[a-fA-F0-9][a-fA-F0-9]";
    public static final String HEX_DIGIT_PATTERN = "[a-fA-F0-9]";

    /**
     * Binds to the given local address and port; an empty ip or a bind failure gives null.
     */
    public final DatagramSocket createSocket(String ip, int port) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(inetSocketAddress);
        } catch (SocketException e) {
            String.valueOf(port);
        }
        return socket;
    }

    /**
     * Lays out the standard magic packet: six 0xff bytes followed by the MAC repeated 16 times,
     * for 17 × 6 = 102 bytes.
     */
    public final byte[] buildMagicPacket(String mac) {
        byte[] macBytes = parseMacAddress(mac);
        if (macBytes == null) {
            return null;
        }
        byte[] packet = new byte[(MAGIC_REPEAT_COUNT + 1) * MAC_LENGTH];
        // Filling the whole array with 0xff first leaves section 0 as the header, so copying
        // starts at section 1, which is offset 6.
        Arrays.fill(packet, (byte)0xff);
        for (int section = 1; section <= MAGIC_REPEAT_COUNT; section++) {
            for (int index = 0; index < MAC_LENGTH; index++) {
                packet[(section * MAC_LENGTH) + index] = macBytes[index];
            }
        }
        return packet;
    }
    /**
     * matches() needs the whole string to be exactly two hex digits, so "0A" passes while "A" and
     * "0A1" fail.
     */
    public final boolean isHexPair(String str) {
        Pattern pattern = Pattern.compile(HEX_PAIR_PATTERN);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * The separator is the character at index 2, so "00:1A:2B:3C:4D:5E" uses ':' and
     * "00-1A-2B-3C-4D-5E" uses '-'. Mixing them leaves a group such as "1A-2B", which fails the
     * hex check.
     */
    public final byte[] parseMacAddress(String macText) {
        String separator = macText.substring(2, 3);
        if (!":".equals(separator) && !"-".equals(separator)) {
            return null;
        }

        String[] macSection = macText.split(separator, 0);
        // Fewer than six groups gives null; more groups are parsed, but buildMagicPacket copies
        // only the first six.
        if (macSection.length < MAC_LENGTH) {
            return null;
        }

        byte[] macBinary = new byte[macSection.length];

        for (int index = 0; index < macSection.length; index++) {
            if (!isHexPair(macSection[index])) {
                return null;
            }
            // Parses as base 16 and then narrows to a byte while keeping the bit pattern, so "FF"
            // becomes 255 and is stored as -1.
            macBinary[index] = (byte) Integer.parseInt(macSection[index], 16);
        }

        return macBinary;
    }

    /**
     * Returns false for a null or unparsable MAC. True means only that the send thread started,
     * because binding and sending errors inside that thread are swallowed and do not change the
     * result.
     */
    public boolean sendWakeOnLan(String macAddress, final String ip) {
        if (macAddress == null) {
            return false;
        }
        final byte[] packet = buildMagicPacket(macAddress);

        if (packet == null) {
            return false;
        }

        new Thread() {
            @Override
            public void run() {
                DatagramSocket sourceSocket = null;
                try {
                    sourceSocket = createSocket(ip, PORT_PRIMARY);
                    if (sourceSocket == null) {
                        sourceSocket = createSocket(ip, PORT_SECONDARY);
                    }
                    if (sourceSocket == null) {
                        return;
                    }
                    InetSocketAddress destinationAddress =
                                        new InetSocketAddress(BROADCAST_ADDRESS, BROADCAST_PORT);
                    DatagramPacket wolPacket =
                            new DatagramPacket(packet, packet.length, destinationAddress);
                    // Broadcast must be enabled on the socket before sending to 255.255.255.255.
                    sourceSocket.setBroadcast(true);
                    sourceSocket.send(wolPacket);
                } catch (SocketException e) {
                } catch (IOException e) {
                } finally {
                    // Closes the socket whether the send succeeded or threw.
                    if (sourceSocket != null) {
                        sourceSocket.close();
                    }
                }
            }
        }.start();
        return true;
    }
}
