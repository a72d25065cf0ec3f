/*
 * Finds the phone's own hotspot interface and its gateway address. At construction it looks up
 * WifiManager.isWifiApEnabled and ConnectivityManager.getTetheredIfaces by reflection. If both are
 * found, lookups walk the tethered interface names and skip rndis and usb ones; otherwise they
 * scan every interface for the fixed names wl0.1 and wlan0. Either path accepts an interface only
 * when its first private IPv4 address ends in .1. Lookup failures surface as NoResultException.
 */
package com.draratro.tvsideview.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * WIFI AP関連のnetwork interface情報とそのIPアドレスをリストする
 *
 */
public class WifiApInterfaceFinder {

    /**
     * Pairs an interface with the gateway address found on it, so getApAddress and getApInterface
     * can share one search.
     */
    private static class InterfaceInfo{

        private InterfaceInfo(NetworkInterface newNetworkInterface, byte[] newAddress) {
            networkInterface = newNetworkInterface;
            address = newAddress;
        }

        private final NetworkInterface networkInterface;
        private final byte[] address;

    }

    private static final String RNDIS_PREFIX = "rndis";

    private static final String USB_PREFIX = "usb";

    /**
     * Display names matched only on the path without reflection.
     */
    private static final String[] WIFI_AP_INTERFACES = new String[] { "wl0.1", "wlan0" };

    /**
     * Set to true only when both reflective methods are found. Each reflective path checks it
     * before invoking.
     */
    private boolean apSupported = false;

    private final WifiManager wifiManager;

    private final ConnectivityManager connectivityManager;

    private Method isWifiApEnabledMethod;
    private Method getTetheredIfacesMethod;

    /**
     * A null context fails here, before any system service is fetched.
     */
    public WifiApInterfaceFinder(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        initReflection();
    }

    /**
     * Returns the first name-matched interface that has a private .1 address. A matching interface
     * without one is skipped and the scan goes on.
     */
    private static InterfaceInfo findApInterface() throws NoResultException {
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            throw new NoResultException();
        }
        if (interfaces == null) {
            throw new NoResultException();
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface face = interfaces.nextElement();

            // Searching Access Point Interfaces
            if (Arrays.asList(WIFI_AP_INTERFACES).contains(face.getDisplayName())) {
                try {
                    // Gateway Addr
                    byte[] data = getGatewayAddress(face);
                    return new InterfaceInfo(face, data);
                } catch (NoResultException e) {
                }
            }
        }
        throw new NoResultException();
    }

    /**
     * Only the first private address on the interface is tested. If its last octet is not 1, a
     * later private address on the same interface is never tried.
     */
    private static byte[] getGatewayAddress(NetworkInterface face) throws NoResultException {
        byte[] data = findPrivateAddress(face);
        if (!isGatewayAddress(data)) {
            throw new NoResultException();
        }
        return data;
    }

    /**
     * rndis/usbのインターフェースを除外し、ゲートウェイアドレスを持つネットワークインターフェースを返す。
     * @return NetworkInterface
     * @throws NoResultException
     */
    private InterfaceInfo findTetheredInterface() throws NoResultException {
        String[] names;
        try {
            // A failed or unavailable reflective call is reported to the caller as no result.
            names = getTetheredInterfaceNames();
        } catch (NoSuchMethodException e) {
            throw new NoResultException();
        }
        for (String name: names) {
            // Interfaces named rndis… or usb… are skipped, so a USB tethering interface is never
            // returned.
            if (!isTetheringInterface(name)) {
                try {
                    NetworkInterface face = NetworkInterface.getByName(name);
                    byte[] data = getGatewayAddress(face);
                    return new InterfaceInfo(face, data);
                } catch (SocketException | NoResultException e) {
                    continue;
                }
            }
        }
        throw new NoResultException();
    }

    private static byte[] findPrivateAddress(NetworkInterface face) throws NoResultException {
        Enumeration<InetAddress> address = face.getInetAddresses();
        if (address == null) {
            throw new NoResultException();
        }
        while (address.hasMoreElements()) {
            // IPv6 addresses are 16 bytes long and fail classifyAddress, so only a private IPv4
            // address is returned.
            byte[] data = address.nextElement().getAddress();
            if (isPrivateAddress(data)) {
                return data;
            }
        }
        throw new NoResultException();
    }

    private static boolean isGatewayAddress(byte[] data) {
        return ((int)data[3] & 0xFF) == 1;
    }

    private static boolean isPrivateAddress(byte[] data) {
        try {
            return AddressType.PRIVATE == IPv4AddressUtils.classifyAddress(data);
        } catch (IPAddressFormatException e) {
            return false;
        }
    }

    private static boolean isTetheringInterface(String dotString) {
        return dotString.startsWith(RNDIS_PREFIX)
                || dotString.startsWith(USB_PREFIX);
    }

    /**
     * On the reflective path the hotspot must be reported as enabled first; otherwise the
     * name-based scan runs directly.
     */
    public byte[] getApAddress() throws NoResultException {
        if (apSupported) {
            if (!isApEnabled()) {
                throw new NoResultException("Wi-Fi AP is not enabled");
            }
            return findTetheredInterface().address;
        }
        return findApInterface().address;
    }


    /**
     * NetworkInterfaceを返す
     * @return NetworkInterface
     * @throws NoResultException
     */
    public NetworkInterface getApInterface() throws NoResultException {

        if (apSupported) {
            if (!isApEnabled()) {
                throw new NoResultException("Wi-Fi AP is not enabled");
            }
            return findTetheredInterface().networkInterface;
        }

        return findApInterface().networkInterface;
    }

    /**
     * tethering のネットワークinterfaceのリストを返すAPIを使って、接続中ネットワーク名を取得する
     * @return String[] tethering のネットワークinterfaceのリスト
     * @throws NoResultException
     */
    private String[] getTetheredInterfaceNames() throws NoResultException, NoSuchMethodException {
        // A null or empty list propagates as NoResultException. Invocation errors fall through to
        // NoSuchMethodException, which findTetheredInterface also turns into no result.
        if (apSupported) {
            try {
                String[] tethered =
                        (String[])getTetheredIfacesMethod.invoke(connectivityManager,
                                (Object[])null);
                if (tethered == null || tethered.length == 0) {
                    throw new NoResultException();
                }
                return tethered;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Prefers the reflective isWifiApEnabled, and a false from it is returned as is. Only when
     * that call is unavailable or fails does a successful name-based scan count as enabled.
     */
    public boolean isApEnabled() {
        try {
            return invokeIsWifiApEnabled();
        } catch (NoSuchMethodException e) {
        }

        try {
            findApInterface();
            // 反射APIが使えない場合、findApInterfaceで判定する
            return true;
        } catch (NoResultException e1) {
        }
        return false;
    }
    /**
     * WifiManagerのisWifiApEnabledを取得する
     * @return true: APの設定済
     * @throws NoSuchMethodException
     */
    private boolean invokeIsWifiApEnabled() throws NoSuchMethodException {
        if (apSupported) {
            try {
                // Exceptions from the reflective call are swallowed and reported as
                // NoSuchMethodException, which sends isApEnabled to its fallback.
                return (Boolean)isWifiApEnabledMethod.invoke(wifiManager);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Looks both methods up on the runtime classes. If either is missing, apSupported stays false
     * and only the name-based path is used.
     */
    private void initReflection() {
        try {
            final Class<? extends WifiManager> wmClass = wifiManager.getClass();
            isWifiApEnabledMethod = wmClass.getMethod("isWifiApEnabled");
            final Class<? extends ConnectivityManager> cmClass = connectivityManager.getClass();
            getTetheredIfacesMethod = cmClass.getMethod("getTetheredIfaces");
            apSupported = true;
        } catch (NoSuchMethodException e) {
        }
    }
}
