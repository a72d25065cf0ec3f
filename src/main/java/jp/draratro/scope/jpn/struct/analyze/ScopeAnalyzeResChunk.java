/*
 * Carries one chunk of a morphological analysis result: sentence index, word and part-of-speech
 * IDs, surface and raw surface strings, start and end offsets in the parent text, an
 * undefined-word flag, a feature relation list, and start and end positions on the morph side.
 * Values are read only through getters; the class declares no setters.
 */
package jp.draratro.scope.jpn.struct.analyze;

import java.util.ArrayList;
import java.util.List;

import jp.draratro.scope.jpn.def.EnumUndefType;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationInfo;

/**
 * 形態素(B)解析結果のChunk部分<br>
 * 
 */
public final class ScopeAnalyzeResChunk {

	/**
	 * 文中Index.<br>
	 */
	private int sentenceNo;

	/**
	 * 単語ID
	 */
	private long wordID;

	/**
	 * 品詞ID<br>
	 */
	private int posID;

	/**
	 * 表記<br>
	 */
	private String sw;

	/**
	 * 生の表記<br>
	 */
	private String swOrg;

	/**
	 * 親文字列Start位置<br>
	 */
	private int textSp;

	/**
	 * 親文字列End位置<br>
	 */
	private int textEp;

	/**
	 * 未定義語フラグ<br>
	 */
	private EnumUndefType undefFlg;

	/**
	 * 特徴情報リスト<br>
	 */
	private List<SfeatureRelationInfo> sfeatureRelationList = new ArrayList<SfeatureRelationInfo>();

	/**
	 * 形態素リレーション側SP
	 */
	private int morphSp;

	/**
	 * 形態素リレーション側EP
	 */
	private int morphEp;

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResChunk() {
	}

	/**
	 * @return 文中Index.
	 */
	public int getSentenceNo() {
		return this.sentenceNo;
	}

	/**
	 * @return 単語ID
	 */
	public long getWordID() {
		return this.wordID;
	}

	/**
	 * @return 品詞ID
	 */
	public int getPosID() {
		return this.posID;
	}

	/**
	 * @return 表記.
	 */
	public String getSw() {
		return this.sw;
	}

	/**
	 * @return 生の表記
	 */
	public String getSwOrg() {
		return this.swOrg;
	}

	/**
	 * @return 親文字列Start位置.
	 */
	public int getTextSp() {
		return this.textSp;
	}

	/**
	 * @return 親文字列End位置.
	 */
	public int getTextEp() {
		return this.textEp;
	}

	/**
	 * @return 未定義語フラグ.
	 */
	public EnumUndefType getUndefFlg() {
		// Null on a freshly constructed chunk because the field has no initializer, so check it
		// before switching on it.
		return this.undefFlg;
	}

	/**
	 * @return 特徴情報リスト
	 */
	public List<SfeatureRelationInfo> getSfeatureRelationList() {
		// Returns the list held by this object, not a copy, so adding to it changes this chunk; a
		// new chunk yields an empty list, never null.
		return this.sfeatureRelationList;
	}

	/**
	 * @return 形態素リレーション側SP
	 */
	public int getMorphSp() {
		return this.morphSp;
	}

	/**
	 * @return morphEp
	 */
	public int getMorphEp() {
		return this.morphEp;
	}

}
