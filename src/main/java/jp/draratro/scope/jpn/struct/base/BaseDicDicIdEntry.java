package jp.draratro.scope.jpn.struct.base;

import jp.draratro.scope.jpn.def.EnumChunkFlagType;

/**
 * Baseエンジン解析結果の辞書ID部分<br>
 * 
 */
public class BaseDicDicIdEntry {

	/**
	 * 品詞ID<br>
	 */
	private int posID;

	/**
	 * 語義文字列<br>
	 */
	private String sw;

	/**
	 * 擬似コスト値<br>
	 */
	private int cost;

	/**
	 * 複合語フラグ<br>
	 */
	private EnumChunkFlagType fukugouFlg;

	/**
	 * コンストラクタ
	 */
	public BaseDicDicIdEntry() {
	}

	/**
	 * @return 品詞ID
	 */
	public int getPosID() {
		// No field is set within this class. posID and cost read 0, and sw and fukugouFlg read
		// null, unless written from outside.
		return this.posID;
	}

	/**
	 * @return 語義文字列
	 */
	public String getSw() {
		return this.sw;
	}

	/**
	 * @return 擬似コスト値
	 */
	public int getCost() {
		return this.cost;
	}

	/**
	 * @return 複合語フラグ
	 */
	public EnumChunkFlagType getFukugouFlg() {
		return this.fukugouFlg;
	}

}
