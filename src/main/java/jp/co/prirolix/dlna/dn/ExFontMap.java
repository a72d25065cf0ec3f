/*
 * Lookup table that turns single characters into bracketed display labels. The private constructor
 * fills a HashMap once, getInstance shares the eagerly built singleton, and getDisplayName only
 * reads the map after that.
 */
package jp.co.prirolix.dlna.dn;

import java.util.HashMap;

/**
 * 文字コード変換クラス.
 */
public class ExFontMap {
	/** シングルトンオブジェクト.*/
	private static ExFontMap sExFontMap = new ExFontMap();
	/** ハッシュマップ.*/
	private HashMap<Character, String> mChar2StrMap;


	/**
	 * シングルトンオブジェクト取得.
	 * @return ExFontMapオブジェクト
	 */
	public static synchronized ExFontMap getInstance() {
		// The instance is created when the class loads, so this only returns it, and every caller
		// shares the same map.
		return sExFontMap;
	}

	/**
	 * 表示用名称に変換するメソッド.
	 * @param targetChar 変換対象文字
	 * @return 置き換え文字列　定義されていない場合はnullが返される.
	 */
	public String getDisplayName(char targetChar) {
		// The char is boxed to Character for the lookup, and any character without an entry yields
		// null, so callers must keep or handle the original character.
		return mChar2StrMap.get(targetChar);
	}

	/**
	 * コンストラクタ.
	 */
	private ExFontMap() {

		// initialize hash map
		mChar2StrMap = new HashMap<Character, String>();

		// hash map
		loadEntry('\uE0F8', "[HV]");
		loadEntry('\uE0F9', "[SD]");
		loadEntry('\uE0FA', "[P]");
		loadEntry('\uE0FB', "[W]");
		loadEntry('\uE0FC', "[MV]");
		loadEntry('\uE0FD', "[手]");
		loadEntry('\uE0FE', "[字]");
		loadEntry('\uE0FF', "[双]");
		loadEntry('\uE180', "[デ]");
		loadEntry('\uE181', "[S]");
		loadEntry('\uE182', "[二]");
		loadEntry('\uE183', "[多]");
		loadEntry('\uE184', "[解]");
		loadEntry('\uE185', "[SS]");
		loadEntry('\uE186', "[B]");
		loadEntry('\uE187', "[N]");
		loadEntry('\uE18A', "[天]");
		loadEntry('\uE18B', "[交]");
		loadEntry('\uE18C', "[映]");
		loadEntry('\uE18D', "[無]");
		loadEntry('\uE18E', "[料]");
		loadEntry('\uE190', "[前]");
		loadEntry('\uE191', "[後]");
		loadEntry('\uE192', "[再]");
		loadEntry('\uE193', "[新]");
		loadEntry('\uE194', "[初]");
		loadEntry('\uE195', "[終]");
		loadEntry('\uE196', "[生]");
		loadEntry('\uE197', "[販]");
		loadEntry('\uE198', "[声]");
		loadEntry('\uE199', "[吹]");
		loadEntry('\uE19A', "[PPV]");
		loadEntry('\uE19C', "[他]");

	}

	/**
	 * 対応表定義のエントリ追加.
	 * @param targetChar 置き換える対象文字
	 * @param replaceStr 置き換える文字列
	 */
	private void loadEntry(char targetChar,String replaceStr) {
		// put overwrites, so a repeated character would keep the later label; each character
		// listed in the constructor is distinct.
		mChar2StrMap.put(Character.valueOf(targetChar), replaceStr);
	}

}
