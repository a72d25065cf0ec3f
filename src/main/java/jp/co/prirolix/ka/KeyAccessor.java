/*
 * Coordinates device activation across three parts: a MAC address kept in SharedPreferences, the
 * local serial.dat handled through KeyAccessInternal, and a KdsClient configured from the ka.conf
 * asset. init must run first. It restores a previously stored MAC address and, if one exists,
 * opens the key store and marks the device activated when serial.dat is already present. activate
 * requests a contents key and a DTCP-IP key for the device ID and seed, then the revocation list,
 * and writes all three. It records the MAC only after the write succeeds. Every instance method is
 * synchronized on the accessor.
 */
package jp.co.prirolix.ka;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.Properties;

import jp.co.prirolix.ka.ka.KeyAccessInternal;
import jp.co.prirolix.ka.kds.FetchKeyRequest;
import jp.co.prirolix.ka.kds.FetchKeyResponse;
import jp.co.prirolix.ka.kds.FetchSrmRequest;
import jp.co.prirolix.ka.kds.FetchSrmResponse;
import jp.co.prirolix.ka.kds.KdsClient;
import jp.co.prirolix.ka.kds.KdsServerException;
import jp.co.prirolix.ka.kds.KeyType;
import jp.co.prirolix.util.Environment;

public class KeyAccessor {
	/** KDS通信設定ファイル */
	private static final String KDS_CONF = "ka.conf";

	private static final String MAC_AADR_PREFS = "mac";
	private static final String KEY_MAC_ADDR = "addr";

	/**
	 * While this is false, activate, isActivated and verify throw IllegalStateException.
	 */
	private boolean initialized = false;
	private boolean activated = false;
	/**
	 * The value is persisted under KEY_MAC_ADDR only after a successful activate; finding it at
	 * init is what restores an earlier activation.
	 */
	private String macAddr;

	private Context mContext;

	SharedPreferences mShPref;

	private KeyAccessInternal keyAccess;
	private KdsClient kdsClient;

	/**
	 * 初期化処理を行う
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public synchronized void init(Context context) {
		// The shared Environment is initialized before anything else reads from the context.
		Environment.getInstance().init(context);

		mContext = context;
		mShPref = mContext.getSharedPreferences(MAC_AADR_PREFS, Context.MODE_PRIVATE);
		macAddr = mShPref.getString(KEY_MAC_ADDR, null);
		// With no stored MAC, keyAccess stays null until activate creates it. This is the case on
		// a first run, or after an activate that removed the MAC and then failed.
		if (macAddr != null) {
			keyAccess = new KeyAccessInternal();
			keyAccess.init(mContext, macAddr);
			if (keyAccess.isExist()) {
				activated = true;
			}
		}

		// Any failure reading ka.conf or building the KdsClient becomes a RuntimeException and
		// leaves initialized false, even if activated was already set above.
		try {
			Properties prop = new Properties();
			AssetManager as = mContext.getAssets();
			InputStream is = as.open(KDS_CONF);
			try {
				prop.load(is);
			} finally {
				// The asset stream is closed in finally, so it is released even when prop.load
				// throws.
				is.close();
			}
			kdsClient = new KdsClient(prop);
		} catch (Exception e) {
			// 例外を発生させる
			e.printStackTrace();
			throw new RuntimeException();
		}

		initialized = true;
	}

	/**
	 * 終了処理を行う
	 */
	public synchronized void fin() {
		// Resets the accessor to its pre-init state; init must be called again before further use.
		initialized = false;
		activated = false;
		macAddr = null;
		mContext = null;
		mShPref = null;
		kdsClient = null;
		if (keyAccess != null) {
			keyAccess.fin();
			keyAccess = null;
		}
	}

	/**
	 * アクティベーション処理を行う
	 * 
	 * @throws KdsServerException
	 *             アクティベーション処理でサーバエラーが発生した場合
	 * @throws IOException
	 *             アクティベーション処理でエラーが発生した場合
	 */
	public synchronized void activate() throws IOException, KdsServerException {
		// Precondition: init has completed successfully.
		if (!initialized)
			throw new IllegalStateException();

		// On a first activation the MAC is read from the device, unless an earlier partial run
		// already obtained one.
		if (keyAccess == null) {
			if (macAddr == null) {
				macAddr = getMacAddr();
			}
			keyAccess = new KeyAccessInternal();
			keyAccess.init(mContext, macAddr);
		}
		SharedPreferences.Editor shEdit = mShPref.edit();

		// The stored MAC is removed and committed before anything else changes. If a later step
		// throws, the next init finds no MAC and treats the device as not activated.
		shEdit.remove(KEY_MAC_ADDR);
		shEdit.commit();
		activated = false;

		// クリーンアップ処理を行う
		keyAccess.clean();

		// 鍵と seed をKDSから要求する
		FetchKeyResponse keyResponseContents = kdsClient.fetchKey(new FetchKeyRequest(KeyType.CONTENTS, keyAccess.getDeviceID(),
				keyAccess.getSeed()));

		// Both key requests use the device ID and seed read from serial.dat right after clean. A
		// KdsServerException or IOException from any server call leaves activated false and the
		// MAC unstored.
		FetchKeyResponse keyResponseDtcpip = kdsClient.fetchKey(new FetchKeyRequest(KeyType.DTCPIP, keyAccess.getDeviceID(), keyAccess
				.getSeed()));

		// 失効リスト(SRM)をKDSから取得する
		FetchSrmResponse srmResponse = kdsClient.fetchSrm(new FetchSrmRequest());

		// serial.dat 生成する
		keyAccess.write(keyResponseContents.getKeyData(), keyResponseDtcpip.getKeyData(), srmResponse.getSrmData());

		// This point is reached only after write has succeeded; persisting the MAC lets the next
		// init restore the activated state.
		shEdit.putString(KEY_MAC_ADDR, macAddr);
		shEdit.commit();
		activated = true;
	}

	/**
	 * アクティベーション済みかどうかを調べる
	 * 
	 * @return true:アクティベーション済み false:アクティベーション未済
	 */
	public synchronized boolean isActivated() {
		if (!initialized)
			throw new IllegalStateException();
		// The flag is trusted only while serial.dat still exists. If the file is gone, the result
		// is false even when activated is true.
		return ((keyAccess != null) && keyAccess.isExist()) ? activated : false;
	}

	/**
	 * serial.datの検証を行う
	 * 
	 * @return serial.datが正しい場合はtrue 正しくない場合はfalse
	 */
	public synchronized boolean verify() {
		if (!initialized)
			throw new IllegalStateException();
		// keyAccess exists only if init found a stored MAC or activate has run.
		if (keyAccess == null)
			throw new IllegalStateException();
		return keyAccess.verify();
	}

	/**
	 * serial.datをクリーンアップする
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void clean(Context context) {
		// Static, so it works without init; it takes the file location from the given context.
		KeyAccessInternal.clean(context);
	}

	private String getMacAddr() throws IOException {
		String addr;
		// Below Android M, the MAC comes from WifiManager, and each missing piece raises
		// SocketException, an IOException. From M on, the method reads the first line of the wlan0
		// sysfs address file instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wm == null)
				throw new SocketException();
			WifiInfo wi = wm.getConnectionInfo();
			if (wi == null)
				throw new SocketException();
			addr = wi.getMacAddress();
			if (addr == null)
				throw new SocketException();
		} else {
			try {
				FileInputStream fileInputStream = new FileInputStream(new File("/sys/class/net/wlan0/address"));
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(fileInputStream));
				// readLine returns null for an empty file; that null is returned, and
				// KeyAccessInternal.init then rejects it with IllegalArgumentException.
				addr = streamReader.readLine();
				fileInputStream.close();
				streamReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return addr;
	}
}
