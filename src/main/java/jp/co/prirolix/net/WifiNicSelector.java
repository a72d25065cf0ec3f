/*
 * Picks a network interface for Wi-Fi use by scanning every interface, keeping only those with a
 * usable IPv4 address, and ranking them by name. Lower levels win: wlan ends the scan at once,
 * wifi beats eth, and any other usable interface is a fallback at 999. The result pairs the chosen
 * interface with its level, or is null when nothing qualifies.
 */
package jp.co.prirolix.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jp.co.prirolix.util.Log;

/**
 * Wi-Fi用ネットワークインターフェースセレクタ
 * <p>IPv4アドレスの状態とインターフェース名称からネットワークインターフェースを選択する。</p>
 */
public class WifiNicSelector {
    
    private static final String TAG = "WifiNicSelector";

	/**
	 * 利用可能なネットワークインターフェースを名称の優先度に従って選択する。
	 * @return 選択されたネットワークインターフェース用のクラスを返す。見つからない場合はnullを返す。
	 * @throws SocketException ネットワークインターフェースの取得に失敗した場合に発生する。
	 */
	public static NicSelectorResult selectNetworkInterface() throws SocketException {
		
	    NicSelectorResult result = null;
		NetworkInterface ni = null;
		
		// マッチングレベル(小さいほど優先)。wlan を含む名称が見つかった時点で採用する。
		int ni_match_level = NicSelectorResult.NI_MATCH_LEVEL_MAX;
		// Trace: for lo, eth0, wlan0 in that order, lo has only a loopback address and is skipped,
		// eth0 sets level 2, then wlan0 sets level 0 and ends the loop. Among equal levels the
		// first interface enumerated is kept, because the comparisons are strict.
		for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
			NetworkInterface _ni = e.nextElement();
			if (isAvailableInterface(_ni)) {
				String ni_name = _ni.getName();
				if (ni_name.contains("wlan")) {
					ni_match_level = NicSelectorResult.NI_MATCH_LEVEL_NAME_WLAN;
					ni = _ni;
					break;
				} else {
					// The name tests are not exclusive: a name containing both wifi and eth gets
					// level 1, since the eth test then finds 1 not greater than 2.
					if (ni_name.contains("wifi")) {
						if (ni_match_level > NicSelectorResult.NI_MATCH_LEVEL_NAME_WIFI) {
							ni_match_level = NicSelectorResult.NI_MATCH_LEVEL_NAME_WIFI;
							ni = _ni;
						}
					}
					if (ni_name.contains("eth")) {
						if (ni_match_level > NicSelectorResult.NI_MATCH_LEVEL_NAME_ETH) {
							ni_match_level = NicSelectorResult.NI_MATCH_LEVEL_NAME_ETH;
							ni = _ni;
						}
					}
					if (ni_match_level > NicSelectorResult.NI_MATCH_LEVEL_AVAILABLE) {
						ni_match_level = NicSelectorResult.NI_MATCH_LEVEL_AVAILABLE;
						ni = _ni;
					}
				}
			}
		}
		
		if (ni != null) {
			Log.d(TAG, "ni:" + ni.getName() + ", level:" + ni_match_level);
			result = new NicSelectorResult(ni, ni_match_level);
		} else {
			Log.d(TAG, "no matched network interface.");
		}
		
		return result;
	}
	
	/**
	 * ループバックでも任意ローカルアドレスでもないIPv4アドレスを持つかを判定する。
	 * @param ni 判定するネットワークインターフェース
	 * @return 利用可能であればtrue
	 */
	private static boolean isAvailableInterface(NetworkInterface ni) {
		
		boolean result = true;
		
		Enumeration<InetAddress> e = ni.getInetAddresses();
		
		if (e.hasMoreElements()) {
			
			// IPv6-only interfaces fail this loop, since only an IPv4 address can set the flag.
			boolean isIPv4Address = false;
			while (e.hasMoreElements()) {
				InetAddress ip = e.nextElement();
				if (ip instanceof Inet4Address) {

					Log.v(TAG, "ipAddr: " + ip.getHostAddress());
					// Loopbackではない有効なIPv4アドレスが存在することを確認する。
					Log.v(TAG, "isLoopbackAddress:" + ip.isLoopbackAddress() + ", isAnyLocalAddress:" + ip.isAnyLocalAddress());
					if (!ip.isLoopbackAddress() && !ip.isAnyLocalAddress()) {
						isIPv4Address = true;
						break;
					}
				}
			}
			if (!isIPv4Address) {
				result = false;
				Log.v(TAG, ni.getName() + " is not available.");
			}
		} else {
			result = false;
			Log.v(TAG, ni.getName() + " has no InetAddress.");
		}
		return result;
	}
}
