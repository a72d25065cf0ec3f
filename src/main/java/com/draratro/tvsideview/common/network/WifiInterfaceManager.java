/*
 * Decides which local network the app can use and lists the interface names for it. isAvailable
 * resets the operation mode on every call. It picks NORMAL when Wi-Fi is on and HOTSPOT when the
 * phone's hotspot is on. Otherwise it keeps NORMAL and returns false unless debug-build Ethernet
 * is active. getOperationType, isReady and supports each rerun that check, so the mode is current
 * when read. listInterfaces works on one background thread and reports a deduplicated set of names
 * through a callback.
 */
package com.draratro.tvsideview.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.util.Strings;

import debugcheck.DebugBuildChecker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用可能なI/Fをリストする
 *
 */
public class WifiInterfaceManager {

    private static final String TAG = WifiInterfaceManager.class.getSimpleName();

    /**
     * Compared against getNetworkId only on releases before API 29.
     */
    private static final int INVALID_NETWORK_ID = -1;

    private final Context context;

    private final WifiManager wifiManager;

    private final WifiApInterfaceFinder hotspotHelper;

    private final ConnectivityManager connectivityManager;

    /**
     * Rewritten by every isAvailable call and read straight after one, in listActiveNames,
     * getOperationType and supports.
     */
    private OperationType mode = OperationType.NORMAL;

    /**
     * Has a single thread, so listInterfaces requests run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public WifiInterfaceManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        hotspotHelper = new WifiApInterfaceFinder(context);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private boolean isAvailable() {
        // Wi-Fi being on takes priority over an active hotspot when both report on.
        if (wifiManager.isWifiEnabled()) {
            setOperationType(OperationType.NORMAL);
            return true;
        }
        if (hotspotHelper.isApEnabled()) {
            setOperationType(OperationType.HOTSPOT);
            return true;
        }
        // Ethernet makes the network available only in debug builds, and the mode stays NORMAL.
        if (DebugBuildChecker.isDebuggable(context)
                && NetworkUtil.hasActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_ETHERNET)) {
            setOperationType(OperationType.NORMAL);
            return true;
        }
        setOperationType(OperationType.NORMAL);
        return false;
    }

    public String getBssid() {
        return wifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * Wi-Fi接続のIPアドレスを使用するnetwork interfaceの名前を取得する
     */
    public String getWifiInterfaceName() {
        String name = null;
        // A zero address means no address, so the lookup is skipped and null is returned.
        final int address = wifiManager.getConnectionInfo().getIpAddress();

        if (address != 0) {
            try {
                // Lookup or conversion failures leave the name null.
                NetworkInterface iface =
                        NetworkInterface.getByInetAddress(InetAddress.getByAddress(IPv4AddressUtils.intToBytes(address)));
                if (iface != null) {
                    name = iface.getDisplayName();
                }
            } catch (SocketException | UnknownHostException e) {
            }
        }
        return name;
    }

    /**
     * Runs only while an Ethernet transport is active. Collects up, non-loopback interfaces whose
     * lowercased name starts with eth and that hold a private IPv4 address. Each name is added
     * once, at its first private address.
     */
    private List<String> listEthernetNames() {
        List<String> list = new ArrayList<String>();
        if (NetworkUtil.hasActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_ETHERNET)) {
            try {
                for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); 
                        interfaces != null && interfaces.hasMoreElements();) {

                    NetworkInterface iface = interfaces.nextElement();
                    if (iface.isUp() && !iface.isLoopback()) {
                        String name = Strings.toLowerCaseEngCheck(iface.getDisplayName());
                        if (name != null && name.startsWith("eth")) {
                            for (Enumeration<InetAddress> addresses = iface.getInetAddresses(); 
                                    addresses != null && addresses.hasMoreElements();) {

                                InetAddress address = addresses.nextElement();
                                AddressType type = AddressType.OTHERS;
                                try {
                                    type = IPv4AddressUtils.classifyAddress(address.getAddress());
                                } catch (IPAddressFormatException e) {
                                }

                                if (type == AddressType.PRIVATE) {
                                    list.add(name);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (SocketException e) {
            }
        }
        return list;
    }


    private List<String> listActiveNames() {
        List<String> list = new ArrayList<String>();
        // isReady refreshes the mode first, so the switch below sees the current state.
        if (isReady()) {
            switch (mode) {
            case NORMAL: {
                String name = getWifiInterfaceName();
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                }
                break;
            }
            case HOTSPOT: {
                String name = null;
                try {
                    // When no hotspot gateway interface is found the name stays null and nothing
                    // is added.
                    name = hotspotHelper.getApInterface().getDisplayName();
                } catch (NoResultException e) {
                }
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                }
                break;
            }
            default: break;
            }
        }
        return list;
    }

    /**
     * Exactly one of these two methods is called per listInterfaces request, on the executor
     * thread.
     */
    public interface InterfaceListCallback {
        void onInterfaces(Set<String> interfaceNames);
        void onNoInterfaces();
    }

    /**
     * インターフェースの一覧を調べる<br>
     * isAvailable()がtrueを返す場合、空の場合があるので注意すること<br>
     * <br>
     * callbackはスレッドで呼び出されるので注意すること
     *
     * @param callback インターフェースの一覧を受け取るcallback
     */
    public void listInterfaces(final InterfaceListCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                List<String> list = new ArrayList<String>();

                // Ethernet names are gathered first, but the final HashSet keeps no order and
                // reports a repeated name once.
                if (DebugBuildChecker.isDebuggable(context)) {
                    list.addAll(listEthernetNames());
                }

                list.addAll(listActiveNames());

                if (list.isEmpty()) {
                    callback.onNoInterfaces();
                } else {
                    callback.onInterfaces(new HashSet<String>(list));
                }
            }
        });
    }

    /**
     * Operation Modeを更新する
     * @param newMode New Operation Mode
     */
    private void setOperationType(OperationType newMode) {
        if (mode != newMode) {
            mode = newMode;
        }
    }

    /**
     * Operation Mode<br>
     * <li>NORMAL: Normal Wi-Fi modeを使用する<br>
     * <li>HOTSPOT: Hotspot modeを使用する
     */
    public static enum OperationType {
        NORMAL,
        HOTSPOT;

        public static OperationType[] all() {
            return new OperationType[] { NORMAL, HOTSPOT };
        }
    }

    /**
     * Wi-Fi I/F type<br>
     * <li>BSS: Normal Wi-Fi mode<br>
     * <li>AP: Hotspot mode<br>
     * <li>ETHER: Ethernet
     */
    public static enum IFaceType {
        BSS, AP, ETHER;

        public static IFaceType[] all() {
            return new IFaceType[] { BSS, AP, ETHER };
        }
    }

    /**
     * IFaceTypeで指定したネットワーク
     */
    public byte[] getAddress(IFaceType interfaceType) throws NoResultException {
        // AP goes through the hotspot finder. BSS converts WifiManager's int and treats 0 as no
        // address. ETHER and any other type throw UnsupportedOperationException rather than
        // NoResultException.
        switch (interfaceType) {
        case AP: {
            return hotspotHelper.getApAddress();
        }
        case BSS: {
            int address = wifiManager.getConnectionInfo().getIpAddress();
            if (address == 0) {
                throw new NoResultException();
            }
            return IPv4AddressUtils.intToBytes(address);
        }
        case ETHER: {
            throw new UnsupportedOperationException("Unsupported IFaceType Ether");
        }
        default: {
            throw new UnsupportedOperationException("Unknown IFaceType");
        }
        }
    }
    /**
     * Operation Modeに対応したネットワーク
     */
    public byte[] getAddressForMode() throws NoResultException {
        byte[] address;
        IFaceType type;

        // getOperationType reruns isAvailable. When nothing is available the mode is NORMAL, so
        // BSS is tried and fails with a zero address.
        if (OperationType.HOTSPOT == getOperationType()) {
            type = IFaceType.AP;
        } else {
            type = IFaceType.BSS;
        }

        address = getAddress(type);
        return address;
    }

    /**
     * Wi-Fi SSIDを取得する
     * @return ネットワーク名
     */
    public String getSsid() {
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * 現在のOperation Modeを取得する
     * @return Operation Mode
     */
    public OperationType getOperationType() {
        // Called only to refresh the mode; its boolean result is discarded.
        isAvailable();
        return mode;
    }

    /**
     * ネットワーク接続できる状態か
     * @return true: 可能
     */
    public boolean isReady() {
        return isAvailable();
    }

    /**
     * True when a home network (Wi-Fi, the phone's hotspot or, in debug builds, Ethernet) with an
     * address is there to reach devices on.
     */
    public boolean isWifiAllowed() {
        // With no arguments, supports tries every IFaceType.
        return supports();
    }

    /**
     * True when a network interface the app may use is up, whatever its address.
     */
    public boolean isMobileAllowed() {
        // Unlike isWifiAllowed, this needs no connected network: Wi-Fi merely switched on, or
        // debug Ethernet, is enough.
        return isReady();
    }

    /**
     * From API 29 on, an active Wi-Fi transport stands in for the network ID check.
     */
    public boolean hasNetworkId() {
        if (AndroidCompatUtil.isApi29OrLater()) {
            return NetworkUtil.hasActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_WIFI);
        }
        return wifiManager.getConnectionInfo().getNetworkId() != INVALID_NETWORK_ID;
    }

    /**
     * ネットワーク状況の確認
     * @param params チェックするネットワーク
     * @return true: いずれかのネットワークが使用可能
     */
    public boolean supports(IFaceType... params) {
        // Refreshes the mode before the per-type checks below.
        isAvailable();

        IFaceType[] networks = params;
        // An empty argument list means all types, so supports() is true if any of AP, BSS or ETHER
        // is usable.
        if (networks.length == 0) {
            networks = IFaceType.values();
        }

        for (IFaceType networkType : networks) {
            switch (networkType) {
            case AP:
                // AP counts only when isAvailable chose HOTSPOT, and that happens only while Wi-Fi
                // itself is off.
                if (mode == OperationType.HOTSPOT) {
                    return true;
                }
                continue;
            case BSS:
                // BSS needs NORMAL mode and a network ID. NORMAL alone can also come from the
                // Ethernet case or the nothing-available case.
                if (mode == OperationType.NORMAL && hasNetworkId()) {
                    return true;
                }
                continue;
            case ETHER:
                // ETHER repeats the debug-build Ethernet check directly instead of relying on the
                // mode.
                if (DebugBuildChecker.isDebuggable(context)
                        && NetworkUtil.hasActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_ETHERNET)) {

                    return true;
                }
                continue;
            default:
                throw new UnsupportedOperationException("Unknown IFaceType");
            }
        }
        return false;
    }
}
