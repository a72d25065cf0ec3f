package jp.co.prirolix.net;

import java.net.NetworkInterface;

/**
 * ネットワークインターフェースセレクタの戻り値
 */
public class NicSelectorResult {
	/**  選択されたネットワークインターフェース */
	final NetworkInterface mNetworkInterface;
	
	/** マッチングレベル(0:優良 - 999:可) */
	final int mLevel;
	
	/** wlan という文字を含む名称の NI */
	public static final int NI_MATCH_LEVEL_NAME_WLAN = 0;
	
	/** wifi という文字を含む名称の NI */
	public static final int NI_MATCH_LEVEL_NAME_WIFI = 1;
	
	/** eth という文字を含む名称の NI */
	public static final int NI_MATCH_LEVEL_NAME_ETH = 2;
	
	/** Loopback ではないIPv4のアドレスを持つNI */
	public static final int NI_MATCH_LEVEL_AVAILABLE = 999;
	
	// パッケージスコープ
	static final int NI_MATCH_LEVEL_MAX = 1000;
	
	/**
	 * 選択したネットワークインターフェースを扱うそのものの戻り値を作成する。
	 * @param ni 選択したネットワークインターフェース
	 * @param level 選択したネットワークインターフェースのマッチングレベル
	 */
	public NicSelectorResult(NetworkInterface ni, int level) {
		if (ni == null) throw new IllegalArgumentException("ni == null");
		mNetworkInterface = ni;
		mLevel = level;
	}
	
	/**
	 * 選択したネットワークインターフェースを取得する。
	 * @return 選択したネットワークインターフェース
	 */
	public NetworkInterface getNetworkInterface() { return mNetworkInterface; }

	/**
	 * 選択したネットワークインターフェースのマッチングレベルを取得する。
	 * @return 選択したネットワークインターフェースのマッチングレベル
	 */
	public int getLevel() { return mLevel; }
}
