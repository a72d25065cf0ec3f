/*
 * Guards a single NativeKeyAccess by validating arguments and enforcing that init runs before use.
 * Each instance method checks that nativeAccess is set, so any call made before init throws
 * IllegalStateException. The static clean needs no instance.
 */
package jp.co.prirolix.ka.ka;

import android.content.Context;

import java.io.IOException;

/**
 * 鍵管理処理を行う
 */
public class KeyAccessInternal {
	/** NativeKeyAccessオブジェクト */
	private NativeKeyAccess nativeAccess = null;

	/**
	 * serial.datファイルをクリーンアップする。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void clean(Context context) {
		// A null context is rejected here before it reaches NativeKeyAccess.clean.
		if (context == null) {
			throw new IllegalArgumentException();
		}

		NativeKeyAccess.clean(context);
	}

	/**
	 * 初期化処理を行う。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param macAddr
	 *            WiFiのMACアドレス
	 */
	public synchronized void init(Context context, String macAddr) {
		if (context == null || macAddr == null) {
			throw new IllegalArgumentException();
		}
		// Each instance can be initialized only once; a second init throws.
		if (nativeAccess != null) {
			throw new IllegalStateException();
		}

		NativeKeyAccess nativeKeyAccess = new NativeKeyAccess();
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", the form
		// NativeKeyAccess hands to ByteArrayConverter.
		nativeKeyAccess.init(context, macAddr.replace(":", ""));
		// The field is assigned only after the native init returns, so an init that throws leaves
		// this instance uninitialized and able to retry.
		nativeAccess = nativeKeyAccess;
	}

	/**
	 * 終了処理。常にRuntimeExceptionを投げる。
	 */
	public synchronized void fin() {
		throw new RuntimeException();
	}

	/**
	 * serial.datファイルが存在しているかを調べる
	 * 
	 * @return true:存在する false:存在しない
	 */
	public synchronized boolean isExist() {
		// Every accessor below begins with the same guard against use before init.
		if (nativeAccess == null) {
			throw new IllegalStateException();
		}

		return nativeAccess.isExist();
	}

	/**
	 * serial.datが正常であるかを検証する
	 * 
	 * @return true 正常 false 異常
	 */
	public synchronized boolean verify() {
		if (nativeAccess == null) {
			throw new IllegalStateException();
		}

		return nativeAccess.verify();
	}

	/**
	 * serial.datを削除する
	 * 
	 */
	public synchronized void clean() {
		if (nativeAccess == null) {
			throw new IllegalStateException();
		}

		nativeAccess.clean();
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
		// Null data is rejected before the state check, so that error takes precedence.
		if (keyDataContents == null || keyDataDtcpip == null || srmData == null)
			throw new IllegalArgumentException();
		if (nativeAccess == null)
			throw new IllegalStateException();

		nativeAccess.write(keyDataContents, keyDataDtcpip, srmData);
	}

	/**
	 * 本体識別子の取得
	 * 
	 * @return 本体識別子
	 */
	public synchronized String getDeviceID() {
		if (nativeAccess == null)
			throw new IllegalStateException();
		return nativeAccess.getDeviceID();
	}

	/**
	 * seedの取得
	 * 
	 * @return seed
	 */
	public synchronized String getSeed() {
		if (nativeAccess == null)
			throw new IllegalStateException();
		return nativeAccess.getSeed();
	}
}
