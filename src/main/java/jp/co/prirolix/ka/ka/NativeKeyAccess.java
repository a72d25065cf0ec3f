/*
 * Drives a WiFiChecker to manage serial.dat in the app's private files directory. init converts
 * the MAC address and ANDROID_ID from hex strings to bytes and passes them, with their lengths, to
 * the checker. Every other instance method requires init first, and after fin the instance can be
 * initialized again. write converts the three hex strings, writes them, checks the result with
 * verify, and deletes the file on any failure. getDeviceID and getSeed read fixed-size byte blocks
 * and return them hex-encoded.
 */
package jp.co.prirolix.ka.ka;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

import jp.co.prirolix.io.FullSpaceException;
import jp.co.prirolix.ka.kds.util.ByteArrayConverter;
import jp.co.prirolix.net.WiFiChecker;

/**
 * 鍵管理処理を実行する。
 */
public class NativeKeyAccess {
	/** IDが取得できない場合に利用するデフォルト値 */
	private static final String ID_DEFAULT = "0000000000000000";

	/** WiFiChecker */
	WiFiChecker wifiChecker = null;

	/** 初期化済フラグ */
	private boolean isInit = false;

	/**
	 * コンストラクタ
	 */
	public NativeKeyAccess() {
		// Each instance owns a separate WiFiChecker.
		wifiChecker = new WiFiChecker();
	}

	/**
	 * serial.datファイルをクリーンアップする
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void clean(Context context) {
		// Works on the files directory path directly, with no init needed.
		WiFiChecker.clean(context.getFilesDir().getAbsolutePath());
	}

	/**
	 * 初期化処理を行う。fin()まで有効。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param macAddr
	 *            WiFiのMACアドレス
	 */
	public synchronized void init(Context context, String macAddr) {
		// A second init without an intervening fin throws.
		if (isInit) {
			throw new IllegalStateException();
		}

		// serial.dat is kept under the app's private files directory.
		String dataPath = context.getFilesDir().getAbsolutePath();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The MAC must already be plain hex without separators. Only the ANDROID_ID conversion
		// below is guarded; a NumberFormatException from the MAC conversion propagates to the
		// caller.
		byte[] macAddrBytes = ByteArrayConverter.toByteArray(macAddr);
		byte[] androidIdBytes;
		try {
			// When ANDROID_ID cannot be converted, ID_DEFAULT is used in its place.
			androidIdBytes = ByteArrayConverter.toByteArray(androidId);
		} catch (NumberFormatException e) {
			androidIdBytes = ByteArrayConverter.toByteArray(ID_DEFAULT);
		}

		// The checker receives each array together with its length.
		wifiChecker.init(dataPath, macAddrBytes, macAddrBytes.length, androidIdBytes, androidIdBytes.length);

		// The flag is set only after wifiChecker.init returns, so a throwing init leaves the
		// instance uninitialized.
		isInit = true;
	}

	/**
	 * 終了処理を行う。init()した後にしか使えない。
	 */
	public synchronized void fin() {
		if (!isInit) {
			throw new IllegalStateException();
		}
		wifiChecker.fin();
		// Clearing the flag lets init be called again on the same instance.
		isInit = false;
	}

	/**
	 * serial.datファイルが存在しているかを調べる
	 * 
	 * @return true:存在する false:存在しない
	 */
	public synchronized boolean isExist() {
		if (!isInit) {
			throw new IllegalStateException();
		}
		return wifiChecker.isExist();
	}

	/**
	 * serial.datが正常であるかを検証する
	 * 
	 * @return true 正常 false 異常
	 */
	public synchronized boolean verify() {
		if (!isInit) {
			throw new IllegalStateException();
		}
		return wifiChecker.verify();
	}

	/**
	 * serial.datを削除する
	 */
	public synchronized void clean() {
		if (!isInit) {
			throw new IllegalStateException();
		}
		// Deletion is followed by prepare on the same checker. KeyAccessor.activate calls this
		// clean just before it reads the device ID and seed.
		wifiChecker.clean();
		wifiChecker.prepare();
	}

	/**
	 * KDSから取得した鍵ファイル、失効リストをserial.datに書き込む。
	 * 
	 * @param keyDataContents
	 *            鍵（コンテンツ）に関するファイル群
	 * @param keyDataDtcpip
	 *            鍵(DTCP-IP)に関するファイル群
	 * @param srmData
	 *            KDSから取得した失効リスト(SRM)のファイル
	 * @throws IOException
	 *             serial.dat作成処理でエラーが発生した場合
	 */
	public synchronized void write(String keyDataContents, String keyDataDtcpip, String srmData) throws IOException {
		if (keyDataContents == null || keyDataDtcpip == null || srmData == null)
			throw new IllegalArgumentException();
		if (!isInit)
			throw new IllegalStateException();

		byte[] keyContentsBinary = null;
		byte[] keyDtcpipBinary = null;
		byte[] srmDataBinary = null;

		// The conversions run before the try, so a conversion error propagates without the cleanup
		// below.
		keyContentsBinary = ByteArrayConverter.toByteArray(keyDataContents);
		keyDtcpipBinary = ByteArrayConverter.toByteArray(keyDataDtcpip);
		srmDataBinary = ByteArrayConverter.toByteArray(srmData);

		try {
			wifiChecker.write(keyContentsBinary, keyContentsBinary.length, keyDtcpipBinary, keyDtcpipBinary.length, srmDataBinary, srmDataBinary.length);

			// A write that completes is then checked with verify; a false result throws a plain
			// Exception, which the generic handler below turns into IOException.
			if (!wifiChecker.verify()) {
				//検証失敗
				throw new Exception();
			}
		} catch (FullSpaceException e) {
			// 空き容量がなかったエラーの場合
			wifiChecker.clean();
			// The partial file is deleted, and FullSpaceException keeps its type so callers can
			// tell a full disk apart. Every other failure, including a failed verify, loses its
			// detail and becomes a bare IOException.
			throw e;
		} catch (Exception e) {
			// 不明なエラーの場合
			wifiChecker.clean();
			throw new IOException();
		}
	}

	/**
	 * 本体識別子の取得
	 * 
	 * @return 本体識別子
	 */
	public synchronized String getDeviceID() {
		if (!isInit) throw new IllegalStateException();
		// The device ID block is 16 bytes, read from serial.dat and hex-encoded for the
		// FetchKeyRequest built in KeyAccessor.activate.
		byte[] device_id = new byte[16];

		// serial.dat から本体識別子取得
		wifiChecker.read(device_id, device_id.length);

		// byte配列をStringに変換
		String device_idString = ByteArrayConverter.toHexString(device_id);

		return device_idString;
	}

	/**
	 * seedの取得
	 * 
	 * @return seed
	 */
	public synchronized String getSeed() {
		if (!isInit) throw new IllegalStateException();
		// The seed block is 32 bytes, read and hex-encoded in the same way as the device ID.
		byte[] seed = new byte[32];

		// serial.datから seed取得
		wifiChecker.read(seed, seed.length);

		// byte配列をStringに変換
		String seedString = ByteArrayConverter.toHexString(seed);

		return seedString;
	}
}
